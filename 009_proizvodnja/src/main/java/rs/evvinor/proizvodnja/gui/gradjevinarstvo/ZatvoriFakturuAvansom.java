/*
 * Dialog that settles a customer invoice against that customer's advance payments. The constructor
 * reads the customer, date and invoice from the session, then fills three views: the invoice's tax
 * lines net of storno invoices, the available advance per tariff group and per SA_PRAVOM/BEZ_PRAVA
 * tag, and a closing proposal. Setup order matters: initGUI builds the components,
 * setElementiAvansaKupci fills the tagged advance fields before getPorezi adds them into the
 * displayed total, and both upper tables are filled before getPoreziElementiZatvaranja pairs their
 * rows. getTakse and sumPorezi share the takse field as a per-tariff-group accumulator. On OK the
 * handler validates the amounts, raises the invoice's paid amount, saves the tagged payments in
 * one transaction and returns the payment list through the session.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.custom.PzDialogPorezIznos;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Forma za zatvaranje fakture avansom.
 *
 */
public class ZatvoriFakturuAvansom extends PzDialog {
	/**
	 * Root panel that gets the session gradient in paintPanel. All four section panels are placed
	 * on it with anchor constraints.
	 */
	private PzPanel pnlCentralni;
	private PzPanel pnlElementiFakture;
	private PzPanel pnlElementiAvansa;
	private PzPanel pnlButtonPanel;
	private PzDoubleField txtOslobodjenZatvaranje;
	private JLabel jLabel11;
	private JLabel jLabel10;
	private PzDoubleField txtOslobodjen;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private PzTablePorez tblElementiZatvaranja;
	private JScrollPane jScrollPane3;
	private JLabel jLabel3;
	private PzDoubleField txtElementiZatvaranja;
	private PzTablePorez tblRaspoloziviAvans;
	private PzDoubleField txtRaspoloziviAvans;
	private PzTablePorez tblElementiFakture;
	private JLabel jLabel2;
	private PzDoubleField txtDugPoFakturi;
	private JLabel jLabel1;
	private PzButton btnOk;
	private PzPanel pnlElementiZatvaranja;
	/**
	 * Customer taken from the session parameter "komitent". Every advance query filters on its
	 * sfrKomitent, and createUplataKupci stamps it on each new payment.
	 */
	private Komitent komitent;
	private Faktura faktura;
	/**
	 * Document date from the session parameter "datumDokumenta". It becomes the date of every
	 * payment built by createUplataKupci.
	 */
	private Date datum;
	/**
	 * Closing tax rows copied from tblElementiZatvaranja when OK is pressed. The same handler
	 * later uses them for the validation loop and to build the SA_PDV payment.
	 */
	private IndirectList lista;
	private Taksaopstidokument taksaOpsti;
	private PzTaksaDokument taksa;
	/**
	 * Running total of net advance over tariff groups. It is reset to zero at the start of both
	 * getPorezi and setElementiAvansaKupci.
	 */
	private BigDecimal raspoloziviAvans;
	/**
	 * Per-tariff-group accumulator. Each getTakse call replaces it with a fresh vector, so two
	 * sumPorezi calls in a row return two separate vectors.
	 */
	private Vector<PzTaksaDokument> takse;
	private PzDoubleField dfBezPravaF;
	private JLabel lblBezPravaF;
	private PzDoubleField dfSaPravomF;
	private JLabel lblSaPravomF;
	private PzPanel pnlElementiFaktureDonji;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private PzDoubleField txtNijeObveznikZatvaranje;
	private PzDoubleField txtBezPravaZatvaranje;
	private PzDoubleField txtSaPravomZatvaranje;
	private PzPanel pzPanel1;
	private JLabel jLabel6;
	private JLabel jLabel5;
	private JLabel jLabel4;
	private PzDoubleField txtNijeObveznik;
	private PzDoubleField txtBezPrava;
	private PzDoubleField txtSaPravomKupci;
	private PzPanel pnlElementiAvansaDonji;
	/**
	 * Entity class used by getTakse to create the blank per-group rows by reflection.
	 */
	private Class<? extends PzTaksaDokument> type;
	/**
	 * The stari/novi pairs hold a closing field's value when it gains and loses focus. The
	 * difference is applied to the closing total.
	 */
	private double stariIznosBezPrava;
	private double noviIznosBezPrava;
	private double stariIznosSaPravom;
	private double noviIznosSaPravom;
	/**
	 * Available-advance rows copied from tblRaspoloziviAvans in the OK handler, then matched
	 * against lista by tariff group code.
	 */
	private IndirectList listaRaspolozivAvans;

	/**
	 * Main method to display this JDialog
	 */
	public static void main(String[] args) {
		// Uses the JFrame constructor, which builds no components and reads no session parameters,
		// so the dialog opens empty.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				ZatvoriFakturuAvansom inst = new ZatvoriFakturuAvansom(frame);
				inst.setVisible(true);
			}
		});
	}

	/**
	 * Only hands the frame to PzDialog. It does not call initGUI or read the session.
	 */
	public ZatvoriFakturuAvansom(JFrame frame) {
		super(frame);
	}

	/**
	 * Working constructor. The customer and date must be read before initGUI, and the invoice just
	 * after it, because every later step fills components that initGUI creates.
	 */
	public ZatvoriFakturuAvansom(PzDialog dialog) {
		super(dialog);
		this.komitent = (Komitent) getSession().getParameter("komitent");
		this.datum = (Date) getSession().getParameter("datumDokumenta");
		initGUI();
		// The session "dokument" is cast to Faktura, so this dialog can only be opened for an
		// invoice.
		faktura = (Faktura) getSession().getParameter("dokument");
		txtDugPoFakturi.setVal(faktura.getIznos());
		// Fills either the invoice tax table or one of the two tagged invoice amount fields,
		// depending on the invoice's tax flags.
		setElementiFaktureKupci();
		// Must run before getPorezi, which adds txtSaPravomKupci and txtBezPrava into the
		// displayed available total.
		setElementiAvansaKupci();

		// These fields and labels stay in the layout but are hidden. txtNijeObveznik and
		// txtOslobodjen are still added into the available total by getPorezi.
		txtNijeObveznik.setVisible(false);
		txtOslobodjen.setVisible(false);
		jLabel6.setVisible(false);
		jLabel10.setVisible(false);
		jLabel11.setVisible(false);
		txtOslobodjenZatvaranje.setVisible(false);
		txtNijeObveznikZatvaranje.setVisible(false);
		jLabel9.setVisible(false);

		paintPanel();
		try {
			// The available-advance table is filled first, because getPoreziElementiZatvaranja on
			// the next line reads its rows.
			tblRaspoloziviAvans.setPorezi(getPorezi(), true);
			tblElementiZatvaranja.setPorezi(getPoreziElementiZatvaranja(),
					true);
			// For a taxed invoice this sets the same proposal rows again. For untaxed invoices it
			// fills one of the tagged closing fields instead.
			setPredlogZatvaranjaKupci(faktura);
			setFirstComponentInFocus(tblElementiZatvaranja);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A PzGradient stored in the session under "gradient" overrides the default gradient of the
	 * root panel.
	 */
	private void paintPanel() {
		this.pnlCentralni.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			this.pnlCentralni.setGradient((PzGradient) getSession()
					.getParameter("gradient"));
		} else {
			this.pnlCentralni.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Builds the whole form. Going by their anchor values, the four panels tile the root panel as
	 * quadrants: invoice top-left, advance top-right, closing bottom-left and the button panel
	 * bottom-right. Any exception goes to PzMysqlExceptionHandler and leaves the form partly
	 * built.
	 */
	private void initGUI() {
		try {
			setTitle("Zatvaranje fakture avansom");
			{
				AnchorLayout ancLy = new AnchorLayout();
				getContentPane().setLayout(ancLy);
			}
			{
				pnlCentralni = new PzPanel();
				AnchorLayout pnlCentralniLayout = new AnchorLayout();
				getContentPane().add(
						pnlCentralni,
						new AnchorConstraint(1, 1000, 1001, 0, 1, 1, 1, 1));
				pnlCentralni.setLayout(pnlCentralniLayout);
				pnlCentralni.setPreferredSize(new Dimension(684, 462));
				{
					pnlElementiFakture = new PzPanel();
					GridBagLayout pnlElementiFaktureLayout = new GridBagLayout();
					pnlCentralni
							.add(
									pnlElementiFakture,
									new AnchorConstraint(1, 510, 494, 0, 1, 1,
											1, 1));
					pnlElementiFakture.setBorder(BorderFactory
							.createTitledBorder("Elementi fakture"));
					// Five rows: a 10 px spacer, the label and amount row, a 5 px spacer, the 166
					// px table row and the lower panel row. Only the last row has weight, so it
					// takes any extra height.
					pnlElementiFaktureLayout.rowWeights = new double[] { 0.0,
							0.0, 0.0, 0.0, 0.1 };
					pnlElementiFaktureLayout.rowHeights = new int[] { 10, 25, 5,
							166, 20 };
					pnlElementiFaktureLayout.columnWeights = new double[] { 0.0,
							0.0, 0.1 };
					pnlElementiFaktureLayout.columnWidths = new int[] { 128,
							203, 7 };
					pnlElementiFakture.setLayout(pnlElementiFaktureLayout);
					pnlElementiFakture.setPreferredSize(new java.awt.Dimension(
							352, 241));
					pnlElementiFakture.setSize(352, 245);
					pnlElementiFakture.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pnlElementiFakture
								.add(
										jLabel1,
										new GridBagConstraints(
												0,
												1,
												1,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 10, 0, 0), 0, 0));
						jLabel1.setText("Iznos fakture");
					}
					{
						txtDugPoFakturi = new PzDoubleField();
						pnlElementiFakture
								.add(
										txtDugPoFakturi,
										new GridBagConstraints(
												1,
												1,
												2,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 0), 0, 0));
						txtDugPoFakturi.setEditable(false);
						txtDugPoFakturi.setFocusable(false);
					}
					{
						jScrollPane1 = new JScrollPane();
						pnlElementiFakture
								.add(
										jScrollPane1,
										new GridBagConstraints(
												0,
												3,
												3,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 0), 0, 0));
						{
							// The invoice tax table is disabled and unfocusable, so it only shows
							// the rows set by setElementiFaktureKupci.
							tblElementiFakture = new PzTablePorez(Taksafaktura.class,
									PzDialogPorezIznos.class, true);
							jScrollPane1.setViewportView(tblElementiFakture);
							tblElementiFakture.init();
							tblElementiFakture.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
							tblElementiFakture.setEnabled(false);
							tblElementiFakture.setFocusable(false);
						}
					}
					{
						pnlElementiFaktureDonji = new PzPanel();
						GridBagLayout pnlElementiFaktureDonjiLayout = new GridBagLayout();
						pnlElementiFakture
								.add(
										pnlElementiFaktureDonji,
										new GridBagConstraints(
												0,
												4,
												3,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 0), 0, 0));
						// Row 1 holds the SA_PRAVOM invoice amount and row 2 holds the BEZ_PRAVA
						// amount. The first column is fixed at 129 px for the labels.
						pnlElementiFaktureDonjiLayout.rowWeights = new double[] {
								0.0, 0.0, 0.0, 0.1 };
						pnlElementiFaktureDonjiLayout.rowHeights = new int[] {
								15, 25, 25, 7 };
						pnlElementiFaktureDonjiLayout.columnWeights = new double[] {
								0.0, 0.1, 0.1, 0.1 };
						pnlElementiFaktureDonjiLayout.columnWidths = new int[] {
								129, 7, 7, 7 };
						pnlElementiFaktureDonji
								.setLayout(pnlElementiFaktureDonjiLayout);
						pnlElementiFaktureDonji.setOpaque(false);
						{
							lblSaPravomF = new JLabel();
							pnlElementiFaktureDonji
									.add(
											lblSaPravomF,
											new GridBagConstraints(
													0,
													1,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 10, 2, 0), 0,
													0));
							lblSaPravomF.setText("Sa pravom");
						}
						{
							dfSaPravomF = new PzDoubleField();
							pnlElementiFaktureDonji
									.add(
											dfSaPravomF,
											new GridBagConstraints(
													1,
													1,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 0, 2, 0), 0,
													0));
							dfSaPravomF.setEditable(false);
							dfSaPravomF.setFocusable(false);
						}
						{
							lblBezPravaF = new JLabel();
							pnlElementiFaktureDonji
									.add(
											lblBezPravaF,
											new GridBagConstraints(
													0,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 10, 2, 0), 0,
													0));
							lblBezPravaF.setText("Bez prava");
						}
						{
							dfBezPravaF = new PzDoubleField();
							pnlElementiFaktureDonji
									.add(
											dfBezPravaF,
											new GridBagConstraints(
													1,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 0, 2, 0), 0,
													0));
							dfBezPravaF.setEditable(false);
							dfBezPravaF.setFocusable(false);
						}
					}
				}
				{
					pnlElementiAvansa = new PzPanel();
					GridBagLayout pnlElementiAvansaLayout = new GridBagLayout();
					pnlCentralni
							.add(
									pnlElementiAvansa,
									new AnchorConstraint(0, 1000, 494, 508, 1,
											1, 1, 1));
					pnlElementiAvansa.setBorder(BorderFactory
							.createTitledBorder("Elementi avansa"));
					pnlElementiAvansaLayout.rowWeights = new double[] { 0.0,
							0.0, 0.0, 0.0, 0.1 };
					pnlElementiAvansaLayout.rowHeights = new int[] { 10, 25, 5,
							167, 20 };
					pnlElementiAvansaLayout.columnWeights = new double[] { 0.0,
							0.1 };
					pnlElementiAvansaLayout.columnWidths = new int[] { 124, 7 };
					pnlElementiAvansa.setLayout(pnlElementiAvansaLayout);
					pnlElementiAvansa.setPreferredSize(new java.awt.Dimension(
							386, 327));
					pnlElementiAvansa.setOpaque(false);
					{
						jLabel2 = new JLabel();
						pnlElementiAvansa
								.add(
										jLabel2,
										new GridBagConstraints(
												0,
												1,
												1,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 10, 0, 0), 0, 0));
						jLabel2.setText("Raspolo\u017eiv avans");
					}
					{
						txtRaspoloziviAvans = new PzDoubleField();
						pnlElementiAvansa
								.add(
										txtRaspoloziviAvans,
										new GridBagConstraints(
												1,
												1,
												1,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 5), 0, 0));
						txtRaspoloziviAvans.setEditable(false);
						txtRaspoloziviAvans.setFocusable(false);
					}
					{
						jScrollPane2 = new JScrollPane();
						pnlElementiAvansa
								.add(
										jScrollPane2,
										new GridBagConstraints(
												0,
												3,
												2,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 0), 0, 0));
						{
							// The available-advance table has no edit dialog class and is
							// disabled. Its rows come only from getPorezi.
							tblRaspoloziviAvans = new PzTablePorez(
									Taksaopstidokument.class, null, false);
							jScrollPane2.setViewportView(tblRaspoloziviAvans);
							tblRaspoloziviAvans
									.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
							tblRaspoloziviAvans.setFocusable(false);
							tblRaspoloziviAvans.setEnabled(false);
						}
					}
					{
						pnlElementiAvansaDonji = new PzPanel();
						GridBagLayout pnlElementiAvansaDonjiLayout = new GridBagLayout();
						pnlElementiAvansa
								.add(
										pnlElementiAvansaDonji,
										new GridBagConstraints(
												0,
												4,
												2,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 0), 0, 0));
						pnlElementiAvansaDonji
								.setLayout(pnlElementiAvansaDonjiLayout);
						pnlElementiAvansaDonji.setOpaque(false);
						pnlElementiAvansaDonjiLayout.rowWeights = new double[] {
								0.0, 0.0, 0.0, 0.1 };
						pnlElementiAvansaDonjiLayout.rowHeights = new int[] {
								15, 25, 25, 7 };
						pnlElementiAvansaDonjiLayout.columnWeights = new double[] {
								0.0, 0.1, 0.1, 0.1 };
						pnlElementiAvansaDonjiLayout.columnWidths = new int[] {
								123, 7, 7, 7 };
						{
							txtSaPravomKupci = new PzDoubleField();
							pnlElementiAvansaDonji
									.add(
											txtSaPravomKupci,
											new GridBagConstraints(
													1,
													1,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 0, 2, 0), 0,
													0));
							// Under GridBagLayout these setBounds calls are overridden when the
							// panel is laid out, so the grid constraints decide the position.
							txtSaPravomKupci.setBounds(100, 2, 171, 26);
							txtSaPravomKupci.setEditable(false);
							txtSaPravomKupci.setFocusable(false);
						}
						{
							txtBezPrava = new PzDoubleField();
							pnlElementiAvansaDonji
									.add(
											txtBezPrava,
											new GridBagConstraints(
													1,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 0, 2, 0), 0,
													0));
							txtBezPrava.setBounds(100, 30, 171, 26);
							txtBezPrava.setEditable(false);
							txtBezPrava.setFocusable(false);
						}
						{
							// Shares grid cell (1,2) with txtBezPrava, as jLabel6 shares cell
							// (0,2) with jLabel4. This works only because the constructor hides
							// these components.
							txtNijeObveznik = new PzDoubleField();
							pnlElementiAvansaDonji
									.add(
											txtNijeObveznik,
											new GridBagConstraints(
													1,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.HORIZONTAL,
													new Insets(0, 0, 0, 0), 0,
													0));
							txtNijeObveznik.setBounds(100, 58, 171, 26);
							txtNijeObveznik.setEditable(false);
							txtNijeObveznik.setFocusable(false);
						}
						{
							jLabel4 = new JLabel();
							pnlElementiAvansaDonji
									.add(
											jLabel4,
											new GridBagConstraints(
													0,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 10, 2, 0), 0,
													0));
							jLabel4.setText("Bez prava");
							jLabel4.setBounds(10, 35, 53, 16);
						}
						{
							jLabel5 = new JLabel();
							pnlElementiAvansaDonji
									.add(
											jLabel5,
											new GridBagConstraints(
													0,
													1,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 10, 2, 0), 0,
													0));
							jLabel5.setText("Sa pravom");
							jLabel5.setBounds(10, 7, 59, 16);
						}
						{
							jLabel6 = new JLabel();
							pnlElementiAvansaDonji
									.add(
											jLabel6,
											new GridBagConstraints(
													0,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.WEST,
													GridBagConstraints.NONE,
													new Insets(0, 10, 0, 0), 0,
													0));
							jLabel6.setText("Nije obveznik");
							jLabel6.setBounds(10, 63, 74, 16);
						}
						{
							txtOslobodjen = new PzDoubleField();
							pnlElementiAvansaDonji
									.add(
											txtOslobodjen,
											new GridBagConstraints(
													2,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
							txtOslobodjen.setBounds(100, 2, 171, 24);
							txtOslobodjen.setEditable(false);
							txtOslobodjen.setFocusable(false);
						}
						{
							jLabel10 = new JLabel();
							pnlElementiAvansaDonji
									.add(
											jLabel10,
											new GridBagConstraints(
													3,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
							jLabel10.setBounds(10, 7, 64, 16);
							jLabel10.setText("Oslobo\u0111en:");
						}
					}
				}
				{
					pnlElementiZatvaranja = new PzPanel();
					GridBagLayout pnlElementiZatvaranjaLayout = new GridBagLayout();
					pnlCentralni.add(pnlElementiZatvaranja,
							new AnchorConstraint(507, 508, 1001, 0, 1, 1, 1, 1));
					pnlElementiZatvaranja.setBorder(BorderFactory
							.createTitledBorder("Elementi zatvaranja"));
					pnlElementiZatvaranjaLayout.rowWeights = new double[] { 0.0,
							0.0, 0.0, 0.0, 0.1 };
					pnlElementiZatvaranjaLayout.rowHeights = new int[] { 10,
							25, 5, 166, 20 };
					pnlElementiZatvaranjaLayout.columnWeights = new double[] {
							0.0, 0.1 };
					pnlElementiZatvaranjaLayout.columnWidths = new int[] { 166,
							7 };
					pnlElementiZatvaranja.setLayout(pnlElementiZatvaranjaLayout);
					pnlElementiZatvaranja.setPreferredSize(new java.awt.Dimension(
							351, 241));
					pnlElementiZatvaranja.setSize(352, 245);
					pnlElementiZatvaranja.setOpaque(false);
					{
						jLabel3 = new JLabel();
						pnlElementiZatvaranja
								.add(
										jLabel3,
										new GridBagConstraints(
												0,
												1,
												1,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 10, 0, 0), 0, 0));
						jLabel3.setText("Predlog avansa");
					}
					{
						jScrollPane3 = new JScrollPane();
						pnlElementiZatvaranja
								.add(
										jScrollPane3,
										new GridBagConstraints(
												0,
												3,
												2,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 0), 0, 0));
						{
							// Editable proposal table. Its rows are the closing tax lines copied
							// into lista when OK is pressed.
							tblElementiZatvaranja = new PzTablePorez(
									Taksaopstidokument.class,
									PzDialogPorezIznos.class, true);
							jScrollPane3.setViewportView(tblElementiZatvaranja);
							tblElementiZatvaranja
									.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
						}
					}
					{
						pzPanel1 = new PzPanel();
						GridBagLayout pzPanel1Layout = new GridBagLayout();
						pnlElementiZatvaranja
								.add(
										pzPanel1,
										new GridBagConstraints(
												0,
												4,
												2,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.BOTH,
												new Insets(0, 0, 0, 0), 0, 0));
						pzPanel1.setLayout(pzPanel1Layout);
						pzPanel1.setOpaque(false);
						pzPanel1Layout.rowWeights = new double[] { 0.1, 0.1,
								0.1, 0.1 };
						pzPanel1Layout.rowHeights = new int[] { 7, 7, 7, 7 };
						pzPanel1Layout.columnWeights = new double[] { 0.1, 0.1,
								0.1, 0.1 };
						pzPanel1Layout.columnWidths = new int[] { 7, 7, 7, 7 };
						{
							txtSaPravomZatvaranje = new PzDoubleField();
							pzPanel1
									.add(
											txtSaPravomZatvaranje,
											new GridBagConstraints(
													1,
													1,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 0, 2, 0), 0,
													0));
							txtSaPravomZatvaranje.setBounds(104, 2, 162, 26);
							// Focus gained stores the field's value and focus lost applies the
							// change to txtElementiZatvaranja. Editing SA_PRAVOM therefore moves
							// the closing total without recomputing it from the table.
							txtSaPravomZatvaranje
									.addFocusListener(new FocusAdapter() {
										public void focusLost(FocusEvent evt) {
											txtSaPravomZatvaranjeFocusLost(evt);
										}

										public void focusGained(FocusEvent evt) {
											txtSaPravomZatvaranjeFocusGained(evt);
										}
									});
						}
						{
							txtBezPravaZatvaranje = new PzDoubleField();
							pzPanel1
									.add(
											txtBezPravaZatvaranje,
											new GridBagConstraints(
													1,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 0, 2, 0), 0,
													0));
							txtBezPravaZatvaranje.setBounds(104, 30, 162, 26);
							// Same focus pairing as the SA_PRAVOM field, using the BEZ_PRAVA old
							// and new value fields.
							txtBezPravaZatvaranje
									.addFocusListener(new FocusAdapter() {
										public void focusLost(FocusEvent evt) {
											txtBezPravaZatvaranjeFocusLost(evt);
										}

										public void focusGained(FocusEvent evt) {
											txtBezPravaZatvaranjeFocusGained(evt);
										}
									});
						}
						{
							// Sits in the same cell as txtBezPravaZatvaranje, is hidden by the
							// constructor and has no focus listener. Its value never reaches the
							// closing total.
							txtNijeObveznikZatvaranje = new PzDoubleField();
							pzPanel1
									.add(
											txtNijeObveznikZatvaranje,
											new GridBagConstraints(
													1,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.HORIZONTAL,
													new Insets(0, 0, 0, 0), 0,
													0));
							txtNijeObveznikZatvaranje.setBounds(104, 58, 162,
									26);
						}
						{
							jLabel7 = new JLabel();
							pzPanel1
									.add(
											jLabel7,
											new GridBagConstraints(
													0,
													1,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 10, 2, 0), 0,
													0));
							jLabel7.setText("Sa pravom");
							jLabel7.setBounds(10, 7, 59, 16);
						}
						{
							jLabel8 = new JLabel();
							pzPanel1
									.add(
											jLabel8,
											new GridBagConstraints(
													0,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.BOTH,
													new Insets(0, 10, 2, 0), 0,
													0));
							jLabel8.setText("Bez prava");
							jLabel8.setBounds(10, 35, 53, 16);
						}
						{
							jLabel9 = new JLabel();
							pzPanel1
									.add(
											jLabel9,
											new GridBagConstraints(
													0,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.WEST,
													GridBagConstraints.NONE,
													new Insets(0, 10, 0, 0), 0,
													0));
							jLabel9.setText("Nije obveznik");
							jLabel9.setBounds(10, 63, 74, 16);
						}
						{
							jLabel11 = new JLabel();
							pzPanel1
									.add(
											jLabel11,
											new GridBagConstraints(
													2,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
							jLabel11.setBounds(10, 7, 61, 16);
							jLabel11.setText("Oslobo\u0111en");
						}
						{
							txtOslobodjenZatvaranje = new PzDoubleField();
							pzPanel1
									.add(
											txtOslobodjenZatvaranje,
											new GridBagConstraints(
													3,
													2,
													1,
													1,
													0.0,
													0.0,
													GridBagConstraints.CENTER,
													GridBagConstraints.NONE,
													new Insets(0, 0, 0, 0), 0,
													0));
							txtOslobodjenZatvaranje.setBounds(104, 2, 162, 26);
						}
					}
					{
						// Read-only total created by the proposal table from an expression. It is
						// also adjusted by the focus handlers and setPredlogAvansaValue, and the
						// OK handler checks it against the invoice amount and the available
						// advance.
						txtElementiZatvaranja = tblElementiZatvaranja
								.createExpresionField("$2$+$3$");
						pnlElementiZatvaranja.add(txtElementiZatvaranja,
								new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL, new Insets(0,
												0, 0, 5), 0, 0));
						txtElementiZatvaranja
								.setName("txtElementiZatvaranja");
						txtElementiZatvaranja.setEditable(false);
						txtElementiZatvaranja.setFocusable(false);
					}
				}
				{
					pnlButtonPanel = new PzPanel();
					GridBagLayout pnlButtonPanelLayout = new GridBagLayout();
					pnlCentralni.add(pnlButtonPanel, new AnchorConstraint(511,
							994, 993, 513, 1, 1, 1, 1));
					// With a null layout the GridBagConstraints passed to add are ignored, and the
					// button is placed only by its setBounds.
					pnlButtonPanel.setLayout(null);
					pnlButtonPanel.setPreferredSize(new java.awt.Dimension(
							377, 319));
					pnlButtonPanel.setOpaque(false);
					{
						btnOk = new PzButton();
						BorderLayout btnOkLayout = new BorderLayout();
						btnOk.setLayout(btnOkLayout);
						pnlButtonPanel
								.add(
										btnOk,
										new GridBagConstraints(
												1,
												1,
												1,
												1,
												0.0,
												0.0,
												GridBagConstraints.CENTER,
												GridBagConstraints.NONE,
												new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setText("OK");
						btnOk.setBounds(58, 199, 115, 33);
						// The dialog itself handles the click through actionPerformed, which
						// dispatches on the "ok" command.
						btnOk.addActionListener(this);
						btnOk.setActionCommand("ok");
						btnOk.setShortcut("CTRL+W");
						// If the image is not on the classpath, the ImageIcon constructor fails
						// and the exception reaches the handler at the end of initGUI.
						btnOk
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/proizvodnja/resource/img/check.png")));
					}
				}
			}
			// Resources are injected by component name and need a running Swing Application
			// Framework instance.
			ResourceMap resourceMap = Application.getInstance().getContext()
					.getResourceMap(getClass());
			resourceMap.injectComponents(getContentPane());
			// pack computes preferred sizes, then the fixed size and setResizable(false) override
			// the packed size.
			pack();
			this.setSize(956, 671);
			this.setResizable(false);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Assumes every event source is a PzButton. The command string chooses between closing the
		// dialog and posting the closing.
		String actionCommand = ((PzButton) e.getSource()).getActionCommand();
		if (actionCommand.equalsIgnoreCase("nazad")) {
			dispose();
		} else if (actionCommand.equalsIgnoreCase("ok")) {
			// One EntityManager serves the whole OK path. The finally block closes it if any
			// branch leaves it open.
			EntityManager emArhiva = PzEntityManager.getEm();
			try {
				// Example: a total of 1200 against an invoice amount of 1000 is rejected before
				// anything is written.
				if (txtElementiZatvaranja.getVal() > txtDugPoFakturi.getVal()) {
					PzSwingUtility
							.showErrorMessage(this,
									"Predlog avansa je ve\u0107i od iznosa dokumenta.");
					return;
				}
				// The closing total may not exceed txtRaspoloziviAvans, which getPorezi built from
				// the SA_PDV advance plus the tagged advance fields.
				if (txtElementiZatvaranja.getVal() > txtRaspoloziviAvans
						.getVal()) {
					PzSwingUtility
							.showErrorMessage(this,
									"Nedovoljan iznos PDV-a u raspolo\u017eivom avansu.");
					return;
				}
				// Each tagged closing amount is checked against the matching tagged available
				// amount. Example: closing 700 under SA_PRAVOM against 600 available is rejected.
				if (getSession().getParameter("dokument") instanceof Faktura) {
					if (txtSaPravomZatvaranje
							.getVal()
							.compareTo(
									txtSaPravomKupci
											.getVal()) > 0) {
						PzSwingUtility
								.showErrorMessage(this,
										"Nedovoljan iznos u raspolo\u017eivom avansu.");
						return;
					} else if (txtBezPravaZatvaranje
							.getVal()
							.compareTo(
									txtBezPrava
											.getVal()) > 0) {
						PzSwingUtility
								.showErrorMessage(this,
										"Nedovoljan iznos u raspolo\u017eivom avansu.");
						return;
					}
				}
				// Fresh copies of both tables' rows are taken at click time, so edits made in the
				// proposal table are included.
				lista = new IndirectList();
				lista.addAll(tblElementiZatvaranja.getPorezi());
				listaRaspolozivAvans = new IndirectList();
				listaRaspolozivAvans.addAll(tblRaspoloziviAvans.getPorezi());
				// The tariff-group checks run only when there are proposal rows. Untaxed invoices
				// closed through the tagged fields skip them.
				if (lista.size() != 0) {
					if (listaRaspolozivAvans.size() == 0) {
						PzSwingUtility
								.showErrorMessage(this,
										"Ne mo\u017eete zatvoriti dokument avansom koji nije na raspolaganju.");
						return;
					}					
					// Every proposal row is paired with each available row of the same oznTarGr,
					// and the sums osnovica plus iznos are compared. Example: proposal
					// 1000+200=1200 against available 800+160=960 fails, while against
					// 1500+300=1800 it passes and counts as found.
					int found = 0;
					for (int i = 0; i < lista.size(); i++) {
						for (int j = 0; j < listaRaspolozivAvans.size(); j++) {
							if (((PzTaksaDokument) lista.get(i))
									.getTarifnagrupa().getOznTarGr().equals(
											((PzTaksaDokument) listaRaspolozivAvans
													.get(j))
													.getTarifnagrupa()
													.getOznTarGr())) {
								BigDecimal predlogZatvaranja = new BigDecimal(
										0);
								BigDecimal raspoloziviAvans = new BigDecimal(0);
								predlogZatvaranja = ((PzTaksaDokument) lista
										.get(i)).getIznos().add(
										((PzTaksaDokument) lista.get(i))
												.getOsnovica());
								raspoloziviAvans = ((PzTaksaDokument) listaRaspolozivAvans
										.get(j)).getIznos().add(
										((PzTaksaDokument) listaRaspolozivAvans
												.get(j)).getOsnovica());
								if (predlogZatvaranja
										.compareTo(raspoloziviAvans) > 0) {
									PzSwingUtility.showErrorMessage(this,
											"Nedovoljno raspolozivog avansa");
									return;
								}
								found++;
							}
						}
					}
					// If no proposal row shares a tariff group with any available row, the closing
					// is refused.
					if (found == 0) {
						PzSwingUtility
								.showErrorMessage(this,
										"Ne mozete zatvoriti avansom koji nije na raspolaganju");
						return;
					}
				}
				// The transaction starts only after all checks have passed, so a rejected input
				// never opens one.
				emArhiva.getTransaction().begin();	
				Vector<Uplata> uplataList = new Vector<Uplata>();
				if (faktura == null) {
					PzSwingUtility.showErrorMessage(this,
							"Ne postoji dokument.");
					emArhiva.close();
					return;
				}

				// All closing tax rows go into one SA_PDV payment. Each row is re-keyed to that
				// payment's idDok and its group code, and the payment amount is the sum of
				// osnovica plus iznos. Example: rows 1000/200 and 500/0 give 1700.
				if (lista.size() != 0) {
					BigDecimal iznos = new BigDecimal(0);
					Uplata u1 = createUplataKupci(faktura);
					u1.setPorez("SA_PDV");
					if (u1.getTaksaopstidokuments() == null)
						u1.setTaksaopstidokuments(new IndirectList());
					for (int i = 0; i < lista.size(); i++) {
						taksaOpsti = (Taksaopstidokument) lista.elementAt(i);
						taksaOpsti.setId(u1.getIdDok(), taksaOpsti
								.getTarifnagrupa().getOznTarGr());
						u1.getTaksaopstidokuments().add(taksaOpsti);
						iznos = iznos.add(taksaOpsti.getOsnovica()).add(
								taksaOpsti.getIznos());
					}
					u1.setIznos(iznos);
					// The invoice's paid amount is raised in memory by the same total, so the
					// invoice and the payments stay in step.
					faktura.setUplata(faktura.getUplata().add(iznos));
					uplataList.add(u1);
				}

				// A non-zero SA_PRAVOM closing amount becomes its own payment, saved through
				// PzDokumentManager inside the open transaction. Its amount is set after that save
				// call.
				if (txtSaPravomZatvaranje.getVal().doubleValue() != 0) {
					Uplata u2 = createUplataKupci(faktura);					
					u2.setPorez("SA_PRAVOM");
					PzDokumentManager.getInstance().snimiDokument(u2, true,
							null, emArhiva);
					u2.setIznos(txtSaPravomZatvaranje.getBigDecimal());					
					faktura.setUplata(faktura.getUplata().add(u2.getIznos()));
					uplataList.add(u2);
				}
				// Same as the SA_PRAVOM payment, but uses the BEZ_PRAVA amount and tag.
				if (txtBezPravaZatvaranje.getVal().doubleValue() != 0) {
					Uplata u3 = createUplataKupci(faktura);
					u3.setPorez("BEZ_PRAVA");
					PzDokumentManager.getInstance().snimiDokument(u3, true,
							null, emArhiva);
					u3.setIznos(txtBezPravaZatvaranje.getBigDecimal());
					faktura.setUplata(faktura.getUplata().add(u3.getIznos()));
					uplataList.add(u3);
				}
				if (faktura != null) {
					// The payments go back to the caller under the invoice id followed by
					// "avansi". Example: idDok 57 gives the key "57avansi". The commit and dispose
					// follow only after that.
					String nameSession = new StringBuilder(faktura.getIdDok()
							+ "").append("avansi").toString();
					getSession().putParameter(nameSession, uplataList);
					emArhiva.getTransaction().commit();
					emArhiva.close();
					dispose();
				} else if (emArhiva.getTransaction().isActive()) {
					emArhiva.getTransaction().rollback();
				}
			} catch (Exception e1) {
				if (emArhiva.getTransaction().isActive()) {
					emArhiva.getTransaction().rollback();
				}
				emArhiva.close();
				PzMysqlExceptionHandler.handle(this, e1);
			} finally {
				if (emArhiva.isOpen()) {
					emArhiva.close();
				}
			}
		}
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		super.addPropertyChangeListener(listener);
	}

	/**
	 * Available advance per tariff group. The first query takes tax rows of the customer's
	 * received-advance payments tagged SA_PDV. The second takes rows of refund and
	 * closing-by-advance payments under any tag. Both are skipped when arhiviran is -1. Each set
	 * is summed per group and the second is subtracted from the first.
	 */
	private List<? extends PzTaksaDokument> getPorezi() throws Exception {
		raspoloziviAvans = new BigDecimal(0.0);
		Vector<PzTaksaDokument> taksaUplate = null;
		Vector<PzTaksaDokument> taksaIsplate = null;
		Vector<PzEntity> listaUplata = null;
		Vector<PzEntity> listaIsplata = null;
		listaUplata = PzEntityManager
				.select(new StringBuilder(
						"SELECT t FROM Taksaopstidokument t WHERE t.uplata.tip='").append(
						TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS).append(
						"' AND t.uplata.arhiviran != -1 and t.uplata.komitent.sfrKomitent=").append(
						komitent.getSfrKomitent()).append(" AND t.uplata.porez='").append("SA_PDV").append("'")
						.toString());
		listaIsplata = PzEntityManager
				.select(new StringBuilder(
						"SELECT t FROM Taksaopstidokument t WHERE (t.uplata.tip='").append(
						TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ).append(
						"' OR t.uplata.tip='").append(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC).append("')").append(
						" AND t.uplata.arhiviran != -1 and t.uplata.komitent.sfrKomitent=").append(
						komitent.getSfrKomitent()).toString());
		taksaUplate = sumPorezi(listaUplata);
		taksaIsplate = sumPorezi(listaIsplata);
		// Both summed vectors are seeded with every tariff group, so each group is paired.
		// Example: received 1000/200 and paid out 400/80 leave 600/120 in the row, and 720 is
		// added to raspoloziviAvans.
		for (int i = 0; i < taksaUplate.size(); i++) {
			PzTaksaDokument dok = taksaUplate.get(i);
			for (int j = 0; j < taksaIsplate.size(); j++) {
				if (dok.getTarifnagrupa().getOznTarGr().equals(
						taksaIsplate.get(j).getTarifnagrupa().getOznTarGr())) {
					dok.setIznos(dok.getIznos().subtract(
							taksaIsplate.get(j).getIznos()));
					dok.setOsnovica(dok.getOsnovica().subtract(
							taksaIsplate.get(j).getOsnovica()));
					raspoloziviAvans = raspoloziviAvans.add(dok.getIznos()
							.add(dok.getOsnovica()));
				}
			}
		}
		// The displayed total also includes the tagged advance fields, so those fields must be
		// filled before this method runs.
		txtRaspoloziviAvans.setVal(raspoloziviAvans.add(
				txtSaPravomKupci.getBigDecimal()).add(
				txtBezPrava.getBigDecimal()).add(
				txtNijeObveznik.getBigDecimal())
				.add(txtOslobodjen.getBigDecimal()));

		// The netted received-advance rows become the rows of the available-advance table.
		return taksaUplate;
	}

	@SuppressWarnings("unchecked")
	private void setElementiFaktureKupci() {
		if (faktura.getTaksafakturas() != null
				&& faktura.getTaksafakturas().size() != 0
				&& faktura.getUplata().compareTo(new BigDecimal(0)) == 0) {
			Vector<PzEntity> stornoFaktureTakse = new Vector<PzEntity>();
			Vector<PzTaksaDokument> stornoTakse = null;
			Vector<PzTaksaDokument> noviPorezi = new Vector<PzTaksaDokument>();
			System.out.println(faktura.getKomitent().getSfrKomitent());
			try {
				// A separate manager is used for the storno query and is always closed by the
				// inner finally.
				EntityManager emStorno = PzEntityManager.getEm();
				try {
					List rezultat = emStorno
							.createQuery("SELECT t FROM Taksafaktura t WHERE t.faktura.oznDokumenta = :oznDokumenta "
									+ "AND t.faktura.storno=1 AND t.faktura.arhiviran=1 AND t.faktura.komitent.sfrKomitent = :sfrKomitent")
							.setParameter("oznDokumenta", faktura.getOznDokumenta())
							.setParameter("sfrKomitent",
									this.faktura.getKomitent().getSfrKomitent())
							.getResultList();
					stornoFaktureTakse = new Vector<PzEntity>(rezultat);
				} finally {
					emStorno.close();
				}
				stornoTakse = sumPorezi(stornoFaktureTakse);
				for (int i = 0; i < stornoTakse.size(); i++) {
					PzTaksaDokument dok = stornoTakse.get(i);
					for (int j = 0; j < faktura.getTaksafakturas().size(); j++) {
						if (dok.getTarifnagrupa().getOznTarGr().equals(
								faktura.getTaksafakturas().get(
										j).getTarifnagrupa().getOznTarGr())) {
							// por is the summed storno row itself, overwritten with the
							// difference, so each row of noviPorezi comes from the storno sums
							// vector.
							PzTaksaDokument por = dok;
							por
									.setIznos((faktura
											.getTaksafakturas().get(j)
											.getIznos()).subtract((dok
											.getIznos())));
							por
									.setOsnovica((faktura
											.getTaksafakturas().get(j)
											.getOsnovica()).subtract((dok
											.getOsnovica())));
							noviPorezi.add(por);
						}
					}
				}
			} catch (Exception e) {
				// On failure the table still gets whatever rows were collected before the error.
				PzMysqlExceptionHandler.handle(this, e);
			}
			this.tblElementiFakture.setPorezi(noviPorezi, false);
		} else if (faktura.getSaPorezom() == 0
				&& faktura.getSaPravomNaOdbitak() == 1) {
			dfSaPravomF.setVal(faktura.getIznos());
		} else if (faktura.getSaPorezom() == 0
				&& faktura.getSaPravomNaOdbitak() == 0) {
			dfBezPravaF.setVal(faktura.getIznos());
		}
	}

	/**
	 * Sums the customer's received-advance payment amounts by tag, then subtracts refund and
	 * closing payments with the same tag. Payments with other tags, such as SA_PDV, are ignored
	 * here. Example: SA_PRAVOM received 500 and 300 with 200 closed gives 600. If any step throws,
	 * the fields are not set.
	 */
	@SuppressWarnings("unchecked")
	private void setElementiAvansaKupci() {
		try {
			raspoloziviAvans = new BigDecimal(0.0);
			Vector<PzEntity> uplate = null;
			Vector<PzEntity> isplate = null;
			BigDecimal saPravom = new BigDecimal(0);
			BigDecimal bezPrava = new BigDecimal(0);
			uplate = PzEntityManager
					.select(new StringBuilder("SELECT u FROM Uplata u WHERE u.tip='").append(
							TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS).append("' ").append(
							"AND u.arhiviran != -1 and u.komitent.sfrKomitent=").append(
							this.komitent.getSfrKomitent()).toString());
			isplate = PzEntityManager
					.select(new StringBuilder("SELECT u FROM Uplata u WHERE (u.tip='").append(
							TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ).append("' OR u.tip='").append(
							TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC).append("')").append(
							" and u.arhiviran != -1 AND u.komitent.sfrKomitent=").append(
							this.komitent.getSfrKomitent()).toString());

			for (int i = 0; i < uplate.size(); i++) {
				if (((Uplata) uplate.get(i)).getPorez().equals("BEZ_PRAVA")) {
					bezPrava = bezPrava
							.add(((Uplata) uplate.get(i)).getIznos());
				} else if (((Uplata) uplate.get(i)).getPorez().equals(
						"SA_PRAVOM")) {
					saPravom = saPravom
							.add(((Uplata) uplate.get(i)).getIznos());
				}
			}

			for (int i = 0; i < isplate.size(); i++) {
				if (((Uplata) isplate.get(i)).getPorez().equals("BEZ_PRAVA")) {
					bezPrava = bezPrava.subtract(((Uplata) isplate.get(i))
							.getIznos());
				} else if (((Uplata) isplate.get(i)).getPorez().equals(
						"SA_PRAVOM")) {
					saPravom = saPravom.subtract(((Uplata) isplate.get(i))
							.getIznos());
				}
			}
			txtBezPrava.setVal(bezPrava);
			txtSaPravomKupci.setVal(saPravom);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Proposes a tagged closing amount as the smaller of the invoice amount and the available
	 * amount. Example: invoice 1000 with 600 available proposes 600, and invoice 400 proposes 400.
	 * Nothing is proposed when the available amount is not positive. Setting the field here fires
	 * no focus event, so the closing total does not change.
	 */
	private void setPredlogZatvaranjaKupci(Faktura f) {
		if (f.getSaPorezom() == 0 && f.getSaPravomNaOdbitak() == 1) {
			if (txtSaPravomKupci.getVal().compareTo(new Double(0.0)) > 0) {
				Double dbSaPravo = Double.valueOf(txtSaPravomKupci.getVal());
				int comp = Double.compare(dfSaPravomF.getVal(), dbSaPravo);
				if (comp > 0)
					txtSaPravomZatvaranje.setVal(txtSaPravomKupci.getVal());
				else
					txtSaPravomZatvaranje.setVal(dfSaPravomF.getValue());
			}
		} else if (f.getSaPorezom() == 0 && f.getSaPravomNaOdbitak() == 0) {
			if (txtBezPrava.getVal().compareTo(new Double(0.0)) > 0) {
				Double dbBezPrava = Double.valueOf(txtBezPrava.getVal());
				int comp = Double.compare(dfBezPravaF.getVal(), dbBezPrava);
				if (comp > 0) {
					txtBezPravaZatvaranje.setVal(txtBezPrava.getVal());
				} else
					txtBezPravaZatvaranje.setVal(dfBezPravaF.getValue());
			}
		} else if (f.getSaPorezom() == 1) {
			// A taxed invoice gets the per-group proposal rows instead of a tagged amount.
			tblElementiZatvaranja.setPorezi(getPoreziElementiZatvaranja(), true);
		}
	}

	/**
	 * For each invoice tax row and each available row with the same sfrTarGr, the smaller side by
	 * iznos is proposed. Equal values pick the invoice row. Example: invoice iznos 200 with
	 * advance 150 proposes the advance row, and with advance 250 proposes the invoice row. Only
	 * iznos is compared, not osnovica.
	 */
	@SuppressWarnings("unchecked")
	private List<? extends PzTaksaDokument> getPoreziElementiZatvaranja() {
		List<PzTaksaDokument> elementiAvansa = new IndirectList();
		List<PzTaksaDokument> porNaDok = new IndirectList();
		List<PzTaksaDokument> elementiZatvaranja = new IndirectList();
		try {
			elementiAvansa = tblRaspoloziviAvans.getPorezi();
			porNaDok = tblElementiFakture.getPorezi();
			for (int i = 0; i < porNaDok.size(); i++) {
				PzTaksaDokument dok = porNaDok.get(i);
				for (int j = 0; j < elementiAvansa.size(); j++) {
					PzTaksaDokument avans = elementiAvansa.get(j);
					if ((avans.getTarifnagrupa().getSfrTarGr().equals(
							dok.getTarifnagrupa().getSfrTarGr()))) {
						if (avans.getIznos().compareTo(dok.getIznos()) > -1) {
							elementiZatvaranja.add(dok);
						} else {
							elementiZatvaranja.add(avans);
						}
					}

				}
			}
		} catch (Exception e) {
			// Errors are reported and the rows collected so far are still returned.
			PzMysqlExceptionHandler.handle(this, e);
		}
		return elementiZatvaranja;
	}

	/**
	 * Builds an unsaved closing-by-advance payment that points at the invoice through poDokumentu.
	 * It copies the invoice's document mark and work unit and takes the customer and date from the
	 * session.
	 */
	private Uplata createUplataKupci(Faktura faktura) {
		Uplata uplata = new Uplata();
		uplata.setOznDokumenta(faktura.getOznDokumenta());
		uplata.setRadnajedinica(faktura.getRadnajedinica());
		uplata.setPoDokumentu(faktura.getIdDok());
		uplata.setTip(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC);
		uplata.setKomitent(komitent);
		uplata.setDatum(datum);
		return uplata;
	}

	/**
	 * Returns an instance made by the Boolean constructor, which builds no components and reads no
	 * session parameters.
	 */
	public static Object getGUIBuilderInstance() {
		return new ZatvoriFakturuAvansom(Boolean.FALSE);
	}

	/**
	 * Empty body: only PzDialog's no-argument constructor runs, and every component field stays
	 * null.
	 */
	public ZatvoriFakturuAvansom(final Boolean initGUI) {
	}
	
	/**
	 * Adds to the current closing total rather than replacing it. Example: 1000 plus 250 gives
	 * 1250, and a negative value lowers the total.
	 */
	public void setPredlogAvansaValue(double value) {
		txtElementiZatvaranja.setVal(txtElementiZatvaranja.getVal() + value);
	}

	/**
	 * Creates one zero row per tariff group, ordered by oznTarGr, with the id built from the group
	 * code and the vrsta from the group's type. If the query throws, the previous contents of
	 * takse are returned.
	 */
	private Vector<PzTaksaDokument> getTakse() {
		try {
			type = Taksaopstidokument.class;
			List<PzEntity> data = PzEntityManager
					.select("SELECT t FROM Tarifnagrupa t ORDER BY t.oznTarGr");
			takse = new Vector<PzTaksaDokument>();
			for (PzEntity entity : data) {
				Tarifnagrupa tg = (Tarifnagrupa) entity;
				PzTaksaDokument td = (PzTaksaDokument) type.newInstance();
				td.setTarifnagrupa(tg);
				td.setId(tg.getOznTarGr(), 0, "");
				td.setIznos(BigDecimal.ZERO); td.setOsnovica(BigDecimal.ZERO);
				td.setVrsta(tg.getVrstatg().getOznVrstaTG());
				takse.addElement(td);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(e);
		}
		return takse;
	}

	/**
	 * Starts from fresh zero rows and adds each input row's iznos and osnovica into the row with
	 * the same sfrTarGr. Example: A 100/20, A 50/10 and B 200/0 give A 150/30 and B 200/0, with
	 * other groups at zero. An input row with an unknown group is appended as it is.
	 */
	private Vector<PzTaksaDokument> sumPorezi(Vector<PzEntity> porezi) {
		PzTaksaDokument taksaDokument = null;
		takse = getTakse();
		for (int i = 0; i < porezi.size(); i++) {
			taksaDokument = (PzTaksaDokument) porezi.get(i);
			boolean found = false;
			for (int j = 0; j < takse.size(); j++) {
				PzTaksaDokument tDoc = takse.elementAt(j);
				if (tDoc.getTarifnagrupa().getSfrTarGr().equals(
						taksaDokument.getTarifnagrupa().getSfrTarGr())) {
					takse.get(j).setIznos(
							takse.get(j).getIznos().add(
									taksaDokument.getIznos()));
					takse.get(j).setOsnovica(
							takse.get(j).getOsnovica().add(
									taksaDokument.getOsnovica()));
					found = true;
					break;
				}
			}
			if (!found) {
				takse.add(taksaDokument);
			}
		}
		return takse;
	}

	private void setUplataFakture(Faktura faktura, BigDecimal iznos,
			EntityManager emFakture) {
		Faktura nova = emFakture.find(Faktura.class, faktura.getIdDok());
		nova.setUplata(nova.getUplata().add(iznos));
	}

	/**
	 * Stores the value held when editing starts, so focus lost can apply only the change.
	 */
	private void txtBezPravaZatvaranjeFocusGained(FocusEvent evt) {
		stariIznosBezPrava = 0.0;
		stariIznosBezPrava = txtBezPravaZatvaranje.getVal();
	}

	/**
	 * The closing total becomes old total minus old value plus new value. Example: total 1000,
	 * field 200 on entry and 350 on exit gives 1150.
	 */
	private void txtBezPravaZatvaranjeFocusLost(FocusEvent evt) {
		noviIznosBezPrava = 0.0;
		noviIznosBezPrava = txtBezPravaZatvaranje.getVal();
		Double sum = txtElementiZatvaranja.getVal();
		sum = sum - stariIznosBezPrava + noviIznosBezPrava;
		txtElementiZatvaranja.setVal(sum);
	}

	/**
	 * Stores the SA_PRAVOM value held when editing starts.
	 */
	private void txtSaPravomZatvaranjeFocusGained(FocusEvent evt) {
		stariIznosSaPravom = 0.0;
		stariIznosSaPravom = txtSaPravomZatvaranje.getVal();
	}

	/**
	 * Applies the SA_PRAVOM edit to the closing total in the same way as the BEZ_PRAVA handler.
	 */
	private void txtSaPravomZatvaranjeFocusLost(FocusEvent evt) {
		noviIznosSaPravom = 0.0;
		noviIznosSaPravom = txtSaPravomZatvaranje.getVal();
		Double sum = txtElementiZatvaranja.getVal();
		sum = sum - stariIznosSaPravom + noviIznosSaPravom;
		txtElementiZatvaranja.setVal(sum);
	}
}

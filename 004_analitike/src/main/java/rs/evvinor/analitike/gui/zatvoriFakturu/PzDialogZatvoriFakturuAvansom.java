/*
 * Closes an open document against the advance payments of its komitent: the session parameter
 * "dokument" is either a Faktura or a Kalkulacija, and the dialog runs one of two parallel paths
 * (Kupci or Dobavljaci). The constructor reads komitent, date and debt from the session, builds
 * the components, then fills three areas: the document's remaining elements, the available advance
 * (tax rows per tarifna grupa plus per-category totals) and a proposed closing. On ok,
 * actionPerformed checks the proposal against the debt and the available advance, then in one
 * transaction saves Uplata records, raises the document's paid amount, archives the records and
 * commits. Queries go through selectEntiteti, and tax rows are grouped through sumPorezi and
 * getTakse, which share the takse field.
 */
package rs.evvinor.analitike.gui.zatvoriFakturu;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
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
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.beanutils.BeanUtils;
import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Taksaopstidokument;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.custom.PzTablePorez;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Modal-style dialog that handles its own button events: both buttons register this instance as
 * their ActionListener and are told apart by action command.
 */
public class PzDialogZatvoriFakturuAvansom extends PzDialog{
	
	private PzPanel pnlCentralni;
	private PzPanel pnlElementiFakture;
	private PzPanel pnlElementiAvansa;
	private PzPanel pnlButtonPanel;
	private PzButton btnIzlaz;
	private JLabel jLabel12;
	private PzPanel pnlElementiFaktureDonji;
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
	private Komitent komitent;
	/**
	 * Only one of faktura and kalkulacija is set by the constructor, chosen by the runtime type of
	 * the "dokument" session parameter; actionPerformed picks its saving path by which one is
	 * non-null.
	 */
	private Faktura faktura;
	private Kalkulacija kalkulacija;
	private Date datum;
	/**
	 * Copy of the proposal table's rows taken when ok is pressed; these row objects are the ones
	 * attached to the saved Uplata.
	 */
	private IndirectList lista;
	private Taksaopstidokument taksaOpsti;
	private PzTaksaDokument taksa;
	/**
	 * Remaining debt passed in through the session; it is shown in txtDugPoFakturi and becomes the
	 * whole proposal total when the document is already partly paid.
	 */
	private BigDecimal dugPoFakturi;
	/**
	 * Running total of available advance over tax rows; reset at the start of getPorezi before it
	 * is summed again.
	 */
	private BigDecimal raspoloziviAvans;
	/**
	 * Reassigned to a new vector on each getTakse call, so every sumPorezi call starts from fresh
	 * zero rows and earlier results are not changed by later calls.
	 */
	private Vector<PzTaksaDokument> takse;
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
	private Class<? extends PzTaksaDokument> type;
	private double stariIznosBezPrava,noviIznosBezPrava,stariIznosSaPravom,noviIznosSaPravom;
	/**
	 * Copy of the available-advance table's rows, taken on ok and used only for the per-group
	 * checks.
	 */
	private IndirectList listaRaspolozivAvans;
	private PzDoubleField txtSaPravomFaktura;
	private JLabel jLabel13;
	private JLabel jLabel14;
	private JLabel jLabel15;
	private PzDoubleField txtBezPravaFaktura;
	private PzDoubleField txtNijeObveznikFaktura;
	private PzDoubleField txtOslobodjenFaktura;

	/**
	 * Starts the dialog with a bare JFrame; that constructor only calls super, so initGUI does not
	 * run and no components are built.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogZatvoriFakturuAvansom inst = new PzDialogZatvoriFakturuAvansom(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogZatvoriFakturuAvansom(JFrame frame) {
		super(frame);
	}
	
	/**
	 * Needs the session parameters komitent, datumDokumenta, dugPoFakturi and dokument. initGUI
	 * must come first because getPorezi writes txtRaspoloziviAvans and reads the advance fields.
	 */
	public PzDialogZatvoriFakturuAvansom(PzDialog dialog) {
		super(dialog);
		try{
			this.komitent=(Komitent)getSession().getParameter("komitent");
			this.datum=(Date)getSession().getParameter("datumDokumenta");
			this.dugPoFakturi=(BigDecimal)getSession().getParameter("dugPoFakturi");
			initGUI();	
			// At this point the per-category advance fields have not yet been filled, so this
			// first total holds only the tax-row advance.
			tblRaspoloziviAvans.setPorezi(getPorezi(),true);
			if(getSession().getParameter("dokument") instanceof Faktura){
				faktura=(Faktura)getSession().getParameter("dokument");
				txtDugPoFakturi.setVal(dugPoFakturi);
				// Document elements must be filled before the proposal, because
				// setPredlogZatvaranjaKupci reads txtSaPravomFaktura, txtBezPravaFaktura and
				// tblElementiFakture.
				setElementiFaktureKupci();
				setElementiAvansaKupci();
				// The Nije obveznik and Oslobođen fields and labels are used only for a
				// Kalkulacija, so they are hidden here. Their Oslobođen siblings share screen
				// positions with the Sa pravom fields, so hiding one frees the slot for the other.
				txtNijeObveznik.setVisible(false);
				txtOslobodjen.setVisible(false);
				jLabel6.setVisible(false);
				jLabel10.setVisible(false);
				jLabel11.setVisible(false);
				jLabel15.setVisible(false);
				jLabel14.setVisible(false);
				txtOslobodjenZatvaranje.setVisible(false);
				txtNijeObveznikZatvaranje.setVisible(false);
				txtNijeObveznikFaktura.setVisible(false);
				txtOslobodjenFaktura.setVisible(false);
				jLabel9.setVisible(false);
				// Repeated after setElementiAvansaKupci has filled txtSaPravomKupci and
				// txtBezPrava, so txtRaspoloziviAvans now includes those per-category totals as
				// well.
				tblRaspoloziviAvans.setPorezi(getPorezi(),true);
				setPredlogZatvaranjaKupci(faktura);
			}else{
				kalkulacija=(Kalkulacija)getSession().getParameter("dokument");
				txtDugPoFakturi.setVal(dugPoFakturi);
				setElementiFaktureDobavljaci();
				setElementiAvansaDobavljaci();
				
				// A Kalkulacija has no Sa pravom per-category fields, so these are hidden; this
				// uncovers the Oslobođen fields placed at the same coordinates.
				txtSaPravomZatvaranje.setVisible(false);
				jLabel7.setVisible(false);
				jLabel5.setVisible(false);
				jLabel12.setVisible(false);
				txtSaPravomKupci.setVisible(false);
				txtSaPravomFaktura.setVisible(false);
				setPredlogZatvaranjaDobavljaci(kalkulacija);
			}
			setFirstComponentInFocus(tblElementiZatvaranja);
		}catch(Exception e){
			PzMysqlExceptionHandler.handle(this,e);
		}
	}
	
	/**
	 * Lays out four quadrants in pnlCentralni with relative AnchorConstraints, given as top,
	 * right, bottom and left in thousandths of the parent. For example, pnlElementiFakture spans
	 * top 1 to bottom 494 and left 0 to right 510, which is about the upper-left half.
	 */
	private void initGUI() {
		try {
			setTitle("Zatvaranje fakture avansom");
			AnchorLayout ancLy = new AnchorLayout();
			getContentPane().setLayout(ancLy);
			{
				pnlCentralni = new PzPanel();
				AnchorLayout pnlCentralniLayout = new AnchorLayout();
				getContentPane().add(pnlCentralni, new AnchorConstraint(1, 1000, 1001, 0, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
				pnlCentralni.setLayout(pnlCentralniLayout);
				pnlCentralni.setPreferredSize(new java.awt.Dimension(684, 462));
				{
					pnlElementiFakture = new PzPanel();
					GridBagLayout pnlElementiFaktureLayout = new GridBagLayout();
					pnlCentralni.add(pnlElementiFakture, new AnchorConstraint(1, 510, 494, 0, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
					pnlElementiFakture.setBorder(BorderFactory.createTitledBorder("Elementi fakture"));
					// Only the third row (the lower field panel) and the second column get a
					// non-zero weight, so any extra space goes there. The label row stays at 48 px
					// and the table row at 167 px.
					pnlElementiFaktureLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
					pnlElementiFaktureLayout.rowHeights = new int[] {48, 167, 20};
					pnlElementiFaktureLayout.columnWeights = new double[] {0.0, 0.1};
					pnlElementiFaktureLayout.columnWidths = new int[] {170, 7};
					pnlElementiFakture.setLayout(pnlElementiFaktureLayout);
					pnlElementiFakture.setPreferredSize(new java.awt.Dimension(352, 241));
					pnlElementiFakture.setSize(352, 245);
					{
						jLabel1 = new JLabel();
						pnlElementiFakture.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel1.setName("jLabel1");
					}
					{
						txtDugPoFakturi = new PzDoubleField();
						pnlElementiFakture.add(txtDugPoFakturi, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
						txtDugPoFakturi.setEditable(false);
						txtDugPoFakturi.setFocusable(false);
					}
					{
						jScrollPane1 = new JScrollPane();
						pnlElementiFakture.add(jScrollPane1, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jScrollPane1.setPreferredSize(new java.awt.Dimension(8, 44));
						
						// The document table's row type follows the document type: Taksafaktura
						// rows for a Faktura and Taksakalkulacija rows for a Kalkulacija. The
						// constructor fills it later through setPorezi.
						if(getSession().getParameter("dokument") instanceof Faktura){
							tblElementiFakture = new PzTablePorez(Taksafaktura.class, PzDialogPorez.class, true);
						}else{
							tblElementiFakture = new PzTablePorez(Taksakalkulacija.class, PzDialogPorez.class, true);
						}
						jScrollPane1.setViewportView(tblElementiFakture);
						tblElementiFakture.init();
						tblElementiFakture.setAutoResizeMode(PzTablePorez.AUTO_RESIZE_ALL_COLUMNS);
						// Read-only view of the document's remaining tax per group: disabled and
						// kept out of the focus cycle.
						tblElementiFakture.setEnabled(false);
						tblElementiFakture.setFocusable(false);
					}
					{
						pnlElementiFaktureDonji = new PzPanel();
						pnlElementiFakture.add(pnlElementiFaktureDonji, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// With a null layout the GridBagConstraints passed to add below are
						// ignored, and only setBounds decides where each component goes.
						pnlElementiFaktureDonji.setLayout(null);
						{
							jLabel12 = new JLabel();
							pnlElementiFaktureDonji.add(jLabel12, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel12.setName("jLabel12");
							jLabel12.setBounds(10, 7, 59, 16);
						}
						{
							jLabel13 = new JLabel();
							pnlElementiFaktureDonji.add(jLabel13, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel13.setName("jLabel13");
							jLabel13.setBounds(10, 35, 53, 16);
							jLabel13.setText("Bez prava:");
						}
						{
							jLabel14 = new JLabel();
							pnlElementiFaktureDonji.add(jLabel14, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel14.setName("jLabel14");
							jLabel14.setBounds(10, 63, 74, 16);
							jLabel14.setText("Nije obveznik:");
						}
						{
							// Placed at the same bounds as jLabel12 on purpose; the constructor
							// hides one of the pair depending on the document type.
							jLabel15 = new JLabel();
							pnlElementiFaktureDonji.add(jLabel15);
							jLabel15.setBounds(10, 7, 64, 16);
							jLabel15.setName("jLabel10");
							jLabel15.setText("Oslobođen:");
						}
						{
							txtSaPravomFaktura = new PzDoubleField();
							pnlElementiFaktureDonji.add(txtSaPravomFaktura, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtSaPravomFaktura.setBounds(100, 2, 171, 26);
							txtSaPravomFaktura.setEditable(false);
							txtSaPravomFaktura.setFocusable(false);
						}
						{
							txtBezPravaFaktura = new PzDoubleField();
							pnlElementiFaktureDonji.add(txtBezPravaFaktura, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtBezPravaFaktura.setBounds(100, 30, 171, 26);
							txtBezPravaFaktura.setEditable(false);
							txtBezPravaFaktura.setFocusable(false);
						}
						{
							txtNijeObveznikFaktura = new PzDoubleField();
							pnlElementiFaktureDonji.add(txtNijeObveznikFaktura, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtNijeObveznikFaktura.setBounds(100, 58, 171, 26);
							txtNijeObveznikFaktura.setEditable(false);
							txtNijeObveznikFaktura.setFocusable(false);
						}
						{
							// Shares the Sa pravom field's position; only one of them stays
							// visible for a given document type.
							txtOslobodjenFaktura = new PzDoubleField();
							pnlElementiFaktureDonji.add(txtOslobodjenFaktura);
							txtOslobodjenFaktura.setBounds(100, 2, 171, 24);
							txtOslobodjenFaktura.setEditable(false);
							txtOslobodjenFaktura.setFocusable(false);
						}
					}
				}
				{
					pnlElementiAvansa = new PzPanel();
					GridBagLayout pnlElementiAvansaLayout = new GridBagLayout();
					pnlCentralni.add(pnlElementiAvansa, new AnchorConstraint(0, 1000, 494, 508, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
					pnlElementiAvansa.setBorder(BorderFactory.createTitledBorder("Elementi avansa"));
					pnlElementiAvansaLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
					pnlElementiAvansaLayout.rowHeights = new int[] {48, 167, 20};
					pnlElementiAvansaLayout.columnWeights = new double[] {0.0, 0.1};
					// Same three-row grid as the document panel, with a narrower first column of
					// 137 px.
					pnlElementiAvansaLayout.columnWidths = new int[] {137, 7};
					pnlElementiAvansa.setLayout(pnlElementiAvansaLayout);
					pnlElementiAvansa.setPreferredSize(new java.awt.Dimension(386, 327));
					{
						jLabel2 = new JLabel();
						pnlElementiAvansa.add(jLabel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel2.setName("jLabel2");
						jLabel2.setText("Raspoloživ avans sa PDV-om:");
					}
					{
						txtRaspoloziviAvans = new PzDoubleField();
						pnlElementiAvansa.add(txtRaspoloziviAvans, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
						txtRaspoloziviAvans.setEditable(false);
						txtRaspoloziviAvans.setFocusable(false);
					}
					{
						jScrollPane2 = new JScrollPane();
						pnlElementiAvansa.add(jScrollPane2, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// Built with no edit dialog and the flag set to false, and also disabled,
						// so the available-advance rows cannot be changed by the user; the
						// constructor fills them from getPorezi.
						tblRaspoloziviAvans = new PzTablePorez(Taksaopstidokument.class, null, false);
						jScrollPane2.setViewportView(tblRaspoloziviAvans);
						tblRaspoloziviAvans.setAutoResizeMode(PzTablePorez.AUTO_RESIZE_ALL_COLUMNS);
						tblRaspoloziviAvans.setFocusable(false);
						tblRaspoloziviAvans.setEnabled(false);
					}
					{
						pnlElementiAvansaDonji = new PzPanel();
						pnlElementiAvansa.add(pnlElementiAvansaDonji, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// Absolute positioning again; the Sa pravom and Oslobođen pairs overlap,
						// and the constructor hides one of each pair.
						pnlElementiAvansaDonji.setLayout(null);
						{
							txtSaPravomKupci = new PzDoubleField();
							pnlElementiAvansaDonji.add(txtSaPravomKupci, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtSaPravomKupci.setBounds(173, 2, 171, 26);
							txtSaPravomKupci.setEditable(false);
							txtSaPravomKupci.setFocusable(false);
						}
						{
							txtBezPrava = new PzDoubleField();
							pnlElementiAvansaDonji.add(txtBezPrava, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtBezPrava.setBounds(173, 30, 171, 26);
							txtBezPrava.setEditable(false);
							txtBezPrava.setFocusable(false);
						}
						{
							txtNijeObveznik = new PzDoubleField();
							pnlElementiAvansaDonji.add(txtNijeObveznik, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtNijeObveznik.setBounds(173, 58, 171, 26);
							txtNijeObveznik.setEditable(false);
							txtNijeObveznik.setFocusable(false);
						}
						{
							jLabel4 = new JLabel();
							pnlElementiAvansaDonji.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel4.setName("jLabel4");
							jLabel4.setBounds(10, 35, 157, 16);
							jLabel4.setText("Raspoloživ avans Bez prava:");
						}
						{
							jLabel5 = new JLabel();
							pnlElementiAvansaDonji.add(jLabel5, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel5.setName("jLabel5");
							jLabel5.setBounds(10, 7, 157, 16);
							jLabel5.setText("Raspoloživ avans Sa pravom:");
						}
						{
							jLabel6 = new JLabel();
							pnlElementiAvansaDonji.add(jLabel6, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel6.setName("jLabel6");
							jLabel6.setBounds(10, 63, 157, 16);
							jLabel6.setText("Raspoloživ avans Nije obveznik:");
						}
						{
							txtOslobodjen = new PzDoubleField();
							pnlElementiAvansaDonji.add(txtOslobodjen);
							txtOslobodjen.setBounds(173, 2, 171, 26);
							txtOslobodjen.setEditable(false);
							txtOslobodjen.setFocusable(false);
						}
						{
							jLabel10 = new JLabel();
							pnlElementiAvansaDonji.add(jLabel10);
							jLabel10.setBounds(10, 7, 157, 16);
							jLabel10.setName("jLabel10");
							jLabel10.setText("Raspoloživ avans Oslobođen:");
						}
					}
				}
				{
					pnlElementiZatvaranja = new PzPanel();
					GridBagLayout pnlElementiZatvaranjaLayout = new GridBagLayout();
					// Lower-left quadrant, from 507 to 1001 vertically and 0 to 508 horizontally
					// in thousandths.
					pnlCentralni.add(pnlElementiZatvaranja, new AnchorConstraint(507, 508, 1001, 0, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
					pnlElementiZatvaranja.setBorder(BorderFactory.createTitledBorder("Elementi zatvaranja"));
					pnlElementiZatvaranjaLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
					pnlElementiZatvaranjaLayout.rowHeights = new int[] {48, 166, 20};
					pnlElementiZatvaranjaLayout.columnWeights = new double[] {0.0, 0.1};
					pnlElementiZatvaranjaLayout.columnWidths = new int[] {166, 7};
					pnlElementiZatvaranja.setLayout(pnlElementiZatvaranjaLayout);
					pnlElementiZatvaranja.setPreferredSize(new java.awt.Dimension(351, 241));
					pnlElementiZatvaranja.setSize(352, 245);
					{
						jLabel3 = new JLabel();
						pnlElementiZatvaranja.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel3.setName("jLabel3");
						jLabel3.setText("Predlog avansa sa PDV-om:");
					}
					{
						jScrollPane3 = new JScrollPane();
						pnlElementiZatvaranja.add(jScrollPane3, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
												
						// The only editable tax table, with PzDialogPorez for editing rows. Its
						// rows become lista on ok and are saved as the closing's tax rows.
						tblElementiZatvaranja = new PzTablePorez(Taksaopstidokument.class, PzDialogPorez.class, true);
						jScrollPane3.setViewportView(tblElementiZatvaranja);
						tblElementiZatvaranja.setAutoResizeMode(PzTablePorez.AUTO_RESIZE_ALL_COLUMNS);
					}
					{
						pzPanel1 = new PzPanel();
						pnlElementiZatvaranja.add(pzPanel1, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						pzPanel1.setLayout(null);
						{
							txtSaPravomZatvaranje = new PzDoubleField();
							pzPanel1.add(txtSaPravomZatvaranje, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtSaPravomZatvaranje.setBounds(182, 2, 162, 26);
							txtSaPravomZatvaranje.addFocusListener(new FocusAdapter() {
								public void focusGained(FocusEvent evt) {
								}
								public void focusLost(FocusEvent evt) {
								}
							});
						}
						{
							txtBezPravaZatvaranje = new PzDoubleField();
							pzPanel1.add(txtBezPravaZatvaranje, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							txtBezPravaZatvaranje.setBounds(182, 30, 162, 26);
							txtBezPravaZatvaranje.addFocusListener(new FocusAdapter() {
								public void focusGained(FocusEvent evt) {
								}
								public void focusLost(FocusEvent evt) {
								}
							});
						}
						{
							txtNijeObveznikZatvaranje = new PzDoubleField();
							pzPanel1.add(txtNijeObveznikZatvaranje, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
							// Unlike the Sa pravom and Bez prava fields, this field gets no focus
							// listener; setPredlogZatvaranjaDobavljaci enables it only for a
							// NIJE_OBVEZNIK Kalkulacija.
							txtNijeObveznikZatvaranje.setBounds(182, 58, 162, 26);
						}
						{
							jLabel7 = new JLabel();
							pzPanel1.add(jLabel7, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel7.setName("jLabel7");
							jLabel7.setBounds(10, 7, 166, 16);
							jLabel7.setText("Predlog avansa Sa pravom:");
						}
						{
							jLabel8 = new JLabel();
							pzPanel1.add(jLabel8, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel8.setName("jLabel8");
							jLabel8.setBounds(10, 35, 166, 16);
							jLabel8.setText("Predlog avansa Bez prava:");
						}
						{
							jLabel9 = new JLabel();
							pzPanel1.add(jLabel9, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
							jLabel9.setName("jLabel9");
							jLabel9.setBounds(10, 63, 166, 16);
							jLabel9.setText("Predlog avansa Nije obveznik:");
						}
						{
							jLabel11 = new JLabel();
							pzPanel1.add(jLabel11);
							jLabel11.setBounds(10, 7, 167, 16);
							jLabel11.setName("jLabel11");
							jLabel11.setText("Predlog avansa Oslobođen:");
						}
						{
							txtOslobodjenZatvaranje = new PzDoubleField();
							pzPanel1.add(txtOslobodjenZatvaranje);
							txtOslobodjenZatvaranje.setBounds(182, 2, 162, 26);
						}
					}
					{
						// The total field is created by the proposal table from the expression, so
						// it follows the table's rows. ok compares its value with the debt and the
						// available advance, and setPredlogAvansaValue can also add to it
						// directly.
						txtElementiZatvaranja = tblElementiZatvaranja.createExpresionField("$2$+$3$");
						pnlElementiZatvaranja.add(txtElementiZatvaranja, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
						txtElementiZatvaranja.setName("txtElementiZatvaranja");
						txtElementiZatvaranja.setEditable(false);
						txtElementiZatvaranja.setFocusable(false);
					}
				}
				{
					pnlButtonPanel = new PzPanel();
					GridBagLayout pnlButtonPanelLayout = new GridBagLayout();
					pnlCentralni.add(pnlButtonPanel, new AnchorConstraint(511, 994, 993, 513, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
					pnlButtonPanel.setLayout(null);
					pnlButtonPanel.setPreferredSize(new java.awt.Dimension(377, 319));
					{
						btnIzlaz = new PzButton();
						pnlButtonPanel.add(btnIzlaz, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnIzlaz.setName("btnIzlaz");
						btnIzlaz.setBounds(197, 199, 115, 33);
						// Both buttons send their events to actionPerformed, which tells them
						// apart by action command ("nazad" or "ok").
						btnIzlaz.addActionListener(this);
						btnIzlaz.setActionCommand("nazad");
						btnIzlaz.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
					}
					{
						btnOk = new PzButton();
						BorderLayout btnOkLayout = new BorderLayout();
						
						btnOk.setLayout(btnOkLayout);
						
						pnlButtonPanel.add(btnOk, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						btnOk.setName("btnOk");
						btnOk.setBounds(58, 199, 115, 33);
						btnOk.addActionListener(this);
						btnOk.setActionCommand("ok");
						btnOk.setShortcut("CTRL+W");
						
						btnOk.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
					}
				}
			}
			
			// Resource injection sets component properties by component name, which is why
			// components get setName calls. Labels with no setText, such as jLabel1 and jLabel12,
			// get their text this way.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
			pack();
			// Fixed size set after pack, so the packed preferred size is replaced by 800 by 700.
			this.setSize(800, 700);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	public void actionPerformed(ActionEvent e) {
		// Safe to cast only because this listener is registered solely on PzButton instances.
		String actionCommand = ((PzButton)e.getSource()).getActionCommand();
		if(actionCommand.equalsIgnoreCase("nazad")){
			this.dispose();
		}else if(actionCommand.equalsIgnoreCase("ok")){
			
			// Obtained before the try so that both the catch and the finally block can roll back
			// and close it.
			EntityManager emArhiva = PzEntityManager.getEm();
			try{
				
				// Checked only when the debt is positive. With a debt of 0 or less, any proposal
				// passes this step and is checked only against the available advance.
				if(txtElementiZatvaranja.getVal()>txtDugPoFakturi.getVal() && txtDugPoFakturi.getVal()>0){
					PzSwingUtility.showErrorMessage(this, "Predlog avansa je veći od iznosa dokumenta.");
					return;
				}
				
				if(txtElementiZatvaranja.getVal()>txtRaspoloziviAvans.getVal()){
					PzSwingUtility.showErrorMessage(this, "Nedovoljan iznos PDV-a u raspoloživom avansu.");
					return;					
				}
				
				// For a Faktura only the Sa pravom and Bez prava proposals are compared with their
				// per-category advance; the other categories are hidden on this path.
				if(getSession().getParameter("dokument") instanceof Faktura){
					if(txtSaPravomZatvaranje.getVal().compareTo(txtSaPravomKupci.getVal())>0){
						PzSwingUtility.showErrorMessage(this, "Nedovoljan iznos u raspoloživom avansu.");
						return;
					}
					if(txtBezPravaZatvaranje.getVal().compareTo(txtBezPrava.getVal())>0){
						PzSwingUtility.showErrorMessage(this, "Nedovoljan iznos u raspoloživom avansu.");
						return;
					}
				}
				
				// For a Kalkulacija the three non-tax categories are checked. Each scalar proposal
				// may not exceed the matching available total.
				if(getSession().getParameter("dokument") instanceof Kalkulacija){
					if(txtBezPravaZatvaranje.getBigDecimal().compareTo(txtBezPrava.getBigDecimal())>0){
						PzSwingUtility.showErrorMessage(this, "Nedovoljan iznos u raspoloživom avansu.");
						return;
					}
					if(txtOslobodjenZatvaranje.getVal().compareTo(txtOslobodjen.getVal())>0){
						PzSwingUtility.showErrorMessage(this, "Nedovoljan iznos u raspoloživom avansu.");
						return;
					}
					if(txtNijeObveznikZatvaranje.getVal().compareTo(txtNijeObveznik.getVal())>0){
						PzSwingUtility.showErrorMessage(this, "Nedovoljan iznos u raspoloživom avansu.");
						return;
					}
				}
				
				lista=new IndirectList();
				// The table rows are copied into IndirectList instances because the saving code
				// indexes them with elementAt and attaches them to Uplata records.
				lista.addAll((List<?>) tblElementiZatvaranja.getPorezi());
				listaRaspolozivAvans=new IndirectList();
				listaRaspolozivAvans.addAll((List<?>) tblRaspoloziviAvans.getPorezi());
				// Only the tax rows are saved, so a proposal that is a total alone (the debt of a
				// partly paid taxed document) must first be entered by tax group.
				if(lista.size()==0 && txtElementiZatvaranja.getVal()!=0){
					PzSwingUtility.showErrorMessage(this, "Predlog avansa sa PDV-om morate uneti po tarifama.");
					return;
				}
				// Each proposed row is compared with each available row of the same oznTarGr,
				// using osnovica plus iznos. Example: proposed 100 + 20 = 120 against available
				// 110 + 22 = 132 passes and found becomes 1. One over-limit group stops the whole
				// save, and if no group matches at all, found stays 0 and the save is refused.
				if(lista.size()!=0){
					if(listaRaspolozivAvans.size()==0){
						PzSwingUtility.showErrorMessage(this,"Ne možete zatvoriti dokument avansom koji nije na raspolaganju.");
						return;
					}else{
						int found=0;
						for(int i=0;i<lista.size();i++){
							for(int j=0;j<listaRaspolozivAvans.size();j++){
								if(((PzTaksaDokument)lista.get(i)).getTarifnagrupa().getOznTarGr().equals(((PzTaksaDokument)listaRaspolozivAvans.get(j)).getTarifnagrupa().getOznTarGr())){
									BigDecimal predlogZatvaranja=new BigDecimal(0);
									BigDecimal raspoloziviAvans=new BigDecimal(0);
									predlogZatvaranja=((PzTaksaDokument)lista.get(i)).getIznos().add(((PzTaksaDokument)lista.get(i)).getOsnovica()) ;								
									raspoloziviAvans=((PzTaksaDokument)listaRaspolozivAvans.get(j)).getIznos().add(((PzTaksaDokument)listaRaspolozivAvans.get(j)).getOsnovica());
									if(predlogZatvaranja.compareTo(raspoloziviAvans)>0){
										PzSwingUtility.showErrorMessage(this, "Nedovoljno raspolozivog avansa");
										return;
									}else{
										found++;
									}
								}
							}
						}
						if(found==0){
							PzSwingUtility.showErrorMessage(this, "Ne mozete zatvoriti avansom koji nije na raspolaganju");
							return;
						}
					}
				}
			
				// Everything after this line (saving records, raising the document's paid amount,
				// archiving) runs in this single transaction. The catch block rolls it back if any
				// step throws.
				emArhiva.getTransaction().begin();
				Vector<Uplata> uplataList=new Vector<Uplata>();
				// On the Faktura path up to three Uplata records can be made: one marked SA_PDV
				// carrying the proposed tax rows, plus one each for non-zero Sa pravom and Bez
				// prava amounts.
				if(faktura!=null){//ukoliko je faktura u pitanju
					if(lista.size()!=0){//ukoliko lista poreza nije prazna
						//iznos sume poreza
						BigDecimal iznos=new BigDecimal(0);
						Uplata u1=createUplataKupci(faktura);
						u1.setPorez("SA_PDV");
						// Saved before the tax rows are attached, because each row's id is built
						// from u1.getIdDok(), which is only read after this call.
						PzDokumentManager.getInstance().snimiDokument(u1, true, null, emArhiva);

						if(u1.getTaksaopstidokuments()==null){
							u1.setTaksaopstidokuments(new IndirectList());
						}

						for(int i=0;i<lista.size();i++){
							taksaOpsti= (Taksaopstidokument)lista.elementAt(i);
							taksaOpsti.setId(u1.getIdDok(), taksaOpsti.getTarifnagrupa().getOznTarGr());
							u1.getTaksaopstidokuments().add(taksaOpsti);
							// The Uplata amount is the sum of osnovica plus iznos over all rows;
							// for example, rows (100, 20) and (50, 5) give 175.
							iznos=iznos.add(taksaOpsti.getOsnovica()).add(taksaOpsti.getIznos());
						}
						u1.setIznos(iznos);
						// Adds the same amount to the Faktura found in emArhiva, so the change is
						// written when this transaction commits.
						setUplataFakture(faktura,iznos,emArhiva);
						uplataList.add(u1);
						
					}
					if(txtSaPravomZatvaranje.getVal()!=0){
						Uplata u2=createUplataKupci(faktura);
						u2.setPorez("SA_PRAVOM");
						PzDokumentManager.getInstance().snimiDokument(u2, true, null, emArhiva);
						// Amount is taken from the scalar proposal field. It is added both to the
						// session's faktura object and, through setUplataFakture, to the entity in
						// the transaction.
						u2.setIznos(txtSaPravomZatvaranje.getBigDecimal());
						faktura.setUplata(faktura.getUplata().add(u2.getIznos()));
						uplataList.add(u2);
						setUplataFakture(faktura,txtSaPravomZatvaranje.getBigDecimal(),emArhiva);
					}
					
					if(txtBezPravaZatvaranje.getVal()!=0){
						Uplata u3=createUplataKupci(faktura);
						u3.setPorez("BEZ_PRAVA");
						PzDokumentManager.getInstance().snimiDokument(u3, true, null, emArhiva);
						u3.setIznos(txtBezPravaZatvaranje.getBigDecimal());
						faktura.setUplata(faktura.getUplata().add(u3.getIznos()));
						uplataList.add(u3);
						setUplataFakture(faktura,txtBezPravaZatvaranje.getBigDecimal(),emArhiva);
					}
					
				}else if(kalkulacija!=null){
					// On the Kalkulacija path the document's getPdv() value decides which Uplata
					// is made. SA_PRAVOM and BEZ_PRAVA carry the proposed tax rows, while
					// OSLOBODJENO, NIJE_OBVEZNIK and OBRACUNAT_SA_PRAVOM use the scalar proposal
					// fields. Any other value, such as INO, creates no Uplata.
					if(kalkulacija.getPdv().equals("SA_PRAVOM")){
						BigDecimal iznos=new BigDecimal(0);
						Uplata u1= setUplataDobavljaci(kalkulacija);
						u1.setPorez("SA_PRAVOM");
						PzDokumentManager.getInstance().snimiDokument(u1, true, null, emArhiva);

						if(u1.getTaksaopstidokuments()==null){
							u1.setTaksaopstidokuments(new IndirectList());
						}

						// Same row attachment as on the Faktura path: each row gets an id from the
						// new Uplata's id and its tarifna grupa, and its osnovica plus iznos goes
						// into the total.
						for(int i=0;i<lista.size();i++){
							taksaOpsti= (Taksaopstidokument)lista.elementAt(i);
							taksaOpsti.setId(u1.getIdDok(), taksaOpsti.getTarifnagrupa().getOznTarGr());
							u1.getTaksaopstidokuments().add(taksaOpsti);
							iznos=iznos.add(taksaOpsti.getOsnovica()).add(taksaOpsti.getIznos());
						}
						u1.setIznos(iznos);
						setUplataKalkulacije(kalkulacija,iznos,emArhiva);
						uplataList.add(u1);
					}
					
					if(kalkulacija.getPdv().equals("BEZ_PRAVA")){
						BigDecimal iznos=new BigDecimal(0);
						Uplata u2= setUplataDobavljaci(kalkulacija);
						u2.setPorez("BEZ_PRAVA");
						PzDokumentManager.getInstance().snimiDokument(u2, true, null, emArhiva);

						if(u2.getTaksaopstidokuments()==null){
							u2.setTaksaopstidokuments(new IndirectList());
						}

						for(int i=0;i<lista.size();i++){
							taksaOpsti= (Taksaopstidokument)lista.elementAt(i);
							taksaOpsti.setId(u2.getIdDok(), taksaOpsti.getTarifnagrupa().getOznTarGr());
							u2.getTaksaopstidokuments().add(taksaOpsti);
							iznos=iznos.add(taksaOpsti.getOsnovica()).add(taksaOpsti.getIznos());
						}
						u2.setIznos(iznos);
						kalkulacija.setUplata(kalkulacija.getUplata().add(u2.getIznos()));
						uplataList.add(u2);
						setUplataKalkulacije(kalkulacija,iznos,emArhiva);
					}
					
					if(kalkulacija.getPdv().equals("OSLOBODJENO")){
						
						Uplata u3=setUplataDobavljaci(kalkulacija);
						u3.setPorez("OSLOBODJENO");
						PzDokumentManager.getInstance().snimiDokument(u3, true, null, emArhiva);
						u3.setIznos(txtOslobodjenZatvaranje.getBigDecimal());
						kalkulacija.setUplata(kalkulacija.getUplata().add(u3.getIznos()));
						uplataList.add(u3);
						setUplataKalkulacije(kalkulacija,txtOslobodjenZatvaranje.getBigDecimal(),emArhiva);
					}
					
					if(kalkulacija.getPdv().equals("NIJE_OBVEZNIK")){
						
						Uplata u4=setUplataDobavljaci(kalkulacija);
						u4.setPorez("NIJE_OBVEZNIK");
						PzDokumentManager.getInstance().snimiDokument(u4, true, null, emArhiva);
						u4.setIznos(txtNijeObveznikZatvaranje.getBigDecimal());
						kalkulacija.setUplata(kalkulacija.getUplata().add(u4.getIznos()));
						uplataList.add(u4);
						setUplataKalkulacije(kalkulacija,txtNijeObveznikZatvaranje.getBigDecimal(),emArhiva);
					}
					
					// Recorded with porez OSLOBODJENO and the Oslobođen proposal amount, in line
					// with setElementiAvansaDobavljaci adding OBRACUNAT_SA_PRAVOM advances to the
					// Oslobođen total.
					if(kalkulacija.getPdv().equals("OBRACUNAT_SA_PRAVOM")){
						
						Uplata u5=setUplataDobavljaci(kalkulacija);
						u5.setPorez("OSLOBODJENO");
						PzDokumentManager.getInstance().snimiDokument(u5, true, null, emArhiva);
						u5.setIznos(txtOslobodjenZatvaranje.getBigDecimal());
						kalkulacija.setUplata(kalkulacija.getUplata().add(u5.getIznos()));
						uplataList.add(u5);
						setUplataKalkulacije(kalkulacija,txtOslobodjenZatvaranje.getBigDecimal(),emArhiva);
					}
				}else{
					PzSwingUtility.showErrorMessage(this, "Ne postoji dokument.");
					emArhiva.close();
					return;
				}
				
				if(faktura==null){
					if(kalkulacija==null){
						if(emArhiva.getTransaction().isActive()){
							emArhiva.getTransaction().rollback();
						}
						return;
					}else{
						// Archiving happens only after all records of this closing are saved, and
						// in the same transaction, so a failure here also rolls back the saves.
						for(int i=0;i<uplataList.size();i++){
							
							PzDokumentManager.getInstance().arhivirajDokument(uplataList.get(i), true, null, emArhiva);
						
						}
					}
				}else{
					for(int i=0;i<uplataList.size();i++){
						
						PzDokumentManager.getInstance().arhivirajDokument(uplataList.get(i), true, null, emArhiva);
					}
				}
				
				
				// The dialog closes only after a successful commit. Any validation message above
				// returns early and leaves it open for correction.
				emArhiva.getTransaction().commit();
				emArhiva.close();
				
				this.dispose();
			}catch(Exception e1){
				// Rolls back only if the transaction was actually started, since the exception may
				// come from a step before begin.
				if(emArhiva.getTransaction().isActive()){
					emArhiva.getTransaction().rollback();
				}
				emArhiva.close();
				PzMysqlExceptionHandler.handle(this,e1);
			}finally{
				// Guard against a second close, because the error branches above may already have
				// closed the manager.
				if(emArhiva.isOpen()){
					emArhiva.close();
				}
			}

		}
		
	}

	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		super.addPropertyChangeListener(listener);
	}
	
	/**
	 * Computes the available advance per tarifna grupa: tax rows of advance payments minus the
	 * rows of refunds and earlier closings. Records with arhiviran equal to -1 are left out. It
	 * also sets txtRaspoloziviAvans to the tax-row total plus the per-category fields.
	 */
	private List<? extends PzTaksaDokument> getPorezi() throws Exception{
		raspoloziviAvans=new BigDecimal(0.0);
		Vector<PzTaksaDokument> taksaUplate=null;
		Vector<PzTaksaDokument> taksaIsplate=null;
		Vector<PzEntity> listaUplata=null;
		Vector<PzEntity> listaIsplata=null;
				
		if(getSession().getParameter("dokument") instanceof Faktura){
		
			// For a Faktura, payments are restricted to porez SA_PDV, while refunds and closings
			// are taken for the komitent without a porez filter.
			listaUplata=selectEntiteti("SELECT t FROM " + "Taksaopstidokument t WHERE " + "t.uplata.tip='"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS+"'" + " AND t.uplata.arhiviran != -1 and t.uplata.komitent.sfrKomitent=?1 AND t.uplata.porez='"+"SA_PDV"+"'", komitent.getSfrKomitent());
			listaIsplata=selectEntiteti("SELECT t FROM " + "Taksaopstidokument t WHERE (" + "t.uplata.tip='"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ+"' OR t.uplata.tip='"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC+"') and" + " t.uplata.arhiviran != -1 AND t.uplata.komitent.sfrKomitent=?1", komitent.getSfrKomitent());
		}
		else{
			Kalkulacija kalk = ((Kalkulacija)getSession().getParameter("dokument"));
			// For a Kalkulacija, both queries are limited to the porez equal to the document's
			// getPdv(), passed as the second positional parameter.
			listaUplata=selectEntiteti("SELECT t FROM " + "Taksaopstidokument t WHERE " + "t.uplata.tip='"+TipDokumentConfig.get().UPLATA_DAT_AVANS+"'" + " and t.uplata.arhiviran != -1 AND t.uplata.komitent.sfrKomitent=?1 AND t.uplata.porez=?2", komitent.getSfrKomitent(), kalk.getPdv());
			listaIsplata=selectEntiteti("SELECT t FROM " + "Taksaopstidokument t WHERE (" + "t.uplata.tip='"+TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ+"' OR t.uplata.tip='"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC+"') and" + " t.uplata.arhiviran != -1 AND t.uplata.komitent.sfrKomitent=?1 AND t.uplata.porez=?2", komitent.getSfrKomitent(), kalk.getPdv());
		}
		taksaUplate=sumPorezi(listaUplata);
		taksaIsplate=sumPorezi(listaIsplata);
		// Both vectors come from sumPorezi and so start with a row for every tarifna grupa, which
		// lets each group find its counterpart by oznTarGr. Example: payments A (100, 20) minus
		// refunds A (40, 8) gives A (60, 12) and adds 72 to raspoloziviAvans.
		for(int i=0;i<taksaUplate.size();i++){
			PzTaksaDokument dok=taksaUplate.get(i);
			for(int j=0;j<taksaIsplate.size();j++){
				if(dok.getTarifnagrupa().getOznTarGr().equals(taksaIsplate.get(j).getTarifnagrupa().getOznTarGr())){
					dok.setIznos(dok.getIznos().subtract(taksaIsplate.get(j).getIznos()));
					dok.setOsnovica(dok.getOsnovica().subtract(taksaIsplate.get(j).getOsnovica()));
					raspoloziviAvans=raspoloziviAvans.add((dok.getIznos().add(dok.getOsnovica())));
				}
			}
		}
		txtRaspoloziviAvans.setVal(raspoloziviAvans.add(txtSaPravomKupci.getBigDecimal()).add(txtBezPrava.getBigDecimal()).add(txtNijeObveznik.getBigDecimal()).add(txtOslobodjen.getBigDecimal()));
		return taksaUplate;
	}
	
	private void setElementiFaktureKupci(){
	
				// Tax rows are shown only while nothing has been paid on the faktura. Otherwise a
				// single remaining amount, iznos minus stornoIznos minus uplata, goes into one
				// category field; for example 1200 - 200 - 300 = 700.
				if((faktura.getTaksafakturas()!=null)&&faktura.getTaksafakturas().size()!=0&&faktura.getUplata().compareTo(new BigDecimal(0))==0){
					Vector<PzEntity> stornoFaktureTakse=new Vector<PzEntity>();
					Vector<PzTaksaDokument> stornoTakse=null;
					PzTaksaDokument por;
					Vector<PzTaksaDokument> noviPorezi=new Vector<PzTaksaDokument>();
					System.out.println(faktura.getKomitent().getSfrKomitent());
					try{
						// Storno rows are taken from archived storno fakturas whose original is
						// this faktura, then summed per group.
						stornoFaktureTakse=selectEntiteti("SELECT t FROM " + "Taksafaktura t WHERE " + "t.faktura.original.idDok=?1 " + 
							"AND t.faktura.storno=1 AND t.faktura.arhiviran=1 ", faktura.getIdDok());
						stornoTakse=sumPorezi(stornoFaktureTakse);
						for(int i=0;i<stornoTakse.size();i++){
							PzTaksaDokument dok=stornoTakse.get(i);
							for(int j=0;j<faktura.getTaksafakturas().size();j++){
								// When there is no storno, every summed row is zero, so the net
								// equals the faktura's own row. Example: faktura (1000, 200) minus
								// storno (100, 20) gives (900, 180). The summed storno row itself
								// is overwritten with the net values and added.
								if(dok.getTarifnagrupa().getOznTarGr().equals(faktura.getTaksafakturas().get(j).getTarifnagrupa().getOznTarGr())){
									por=dok;
									por.setIznos(faktura.getTaksafakturas().get(j).getIznos().subtract(dok.getIznos()));
									por.setOsnovica(faktura.getTaksafakturas().get(j).getOsnovica().subtract(dok.getOsnovica()));
									noviPorezi.add(por);
								}
								
							}
						}
		
					}catch(Exception e){
						PzMysqlExceptionHandler.handle(this,e);
					}
					tblElementiFakture.setPorezi(noviPorezi,false);
				}else if(faktura.getKomitent().getDomaciKomitent()==0){
					// A komitent with getDomaciKomitent() == 0 has its remaining amount shown in
					// the document-side Nije obveznik field.
					txtNijeObveznikFaktura.setVal(faktura.getIznos().subtract(faktura.getStornoIznos()).subtract(faktura.getUplata()));			
				}else if(faktura.getSaPorezom()==0&&faktura.getSaPravomNaOdbitak()==1){
					// A faktura with tax rows that is already partly paid matches none of these
					// branches; its proposal then comes from dugPoFakturi in
					// setPredlogZatvaranjaKupci.
					txtSaPravomFaktura.setVal(faktura.getIznos().subtract(faktura.getStornoIznos()).subtract(faktura.getUplata()));
				}else if(faktura.getSaPorezom()==0&&faktura.getSaPravomNaOdbitak()==0){
					txtBezPravaFaktura.setVal(faktura.getIznos().subtract(faktura.getStornoIznos()).subtract(faktura.getUplata()));
				}
		
	}
	
	
	private void setElementiFaktureDobavljaci(){
		
		// Same rule as for a Faktura: tax rows are shown only while the kalkulacija is unpaid, net
		// of archived storno kalkulacijas matched by oznDokumenta and komitent.
		if((kalkulacija.getTaksakalkulacijas()!=null)&&kalkulacija.getTaksakalkulacijas().size()!=0&&kalkulacija.getUplata().compareTo(new BigDecimal(0))==0){
			 Vector<PzEntity> stornoKalkulacijeTakse=null;
			 Vector<PzTaksaDokument> stornoTakse=null;
			 PzTaksaDokument por;
			 Vector<PzTaksaDokument> noviPorezi=new Vector<PzTaksaDokument>();
				try{
					stornoKalkulacijeTakse=selectEntiteti("SELECT t FROM " + "Taksakalkulacija t WHERE " + "t.kalkulacija.oznDokumenta=?1 " + 
						"AND t.kalkulacija.storno=1 AND t.kalkulacija.arhiviran=1 AND t.kalkulacija.komitent.sfrKomitent = ?2", kalkulacija.getOznDokumenta(), kalkulacija.getKomitent().getSfrKomitent());
					stornoTakse=sumPorezi(stornoKalkulacijeTakse);
					for(int i=0;i<stornoTakse.size();i++){
						PzTaksaDokument dok=stornoTakse.get(i);
						for(int j=0;j<kalkulacija.getTaksakalkulacijas().size();j++){
							
							// Only rows whose getTip() is "U" are taken. Each result is a cloned
							// copy, so the summed storno row stays unchanged while the net values
							// are written.
							if(dok.getTarifnagrupa().getOznTarGr().equals(kalkulacija.getTaksakalkulacijas().get(j).getTarifnagrupa().getOznTarGr()) && kalkulacija.getTaksakalkulacijas().get(j).getTip().equals("U")){
								
								por=( PzTaksaDokument)BeanUtils.cloneBean(dok);
								por.setIznos(kalkulacija.getTaksakalkulacijas().get(j).getIznos().subtract(dok.getIznos()));
								por.setOsnovica(kalkulacija.getTaksakalkulacijas().get(j).getOsnovica().subtract(dok.getOsnovica()));
								noviPorezi.add(por);
							}
						
						}
					}
	
				}catch(Exception e){
					PzMysqlExceptionHandler.handle(this,e);
				}
				tblElementiFakture.setPorezi(noviPorezi,false);
				
			}
		// Runs whether or not the table was filled above. INO and OBRACUNAT_SA_PRAVOM share the
		// Oslobođen field with OSLOBODJENO, while SA_PRAVOM sets no scalar field.
		if(kalkulacija.getPdv().equals("BEZ_PRAVA")){
			txtBezPravaFaktura.setVal(kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos()).subtract(kalkulacija.getUplata()));
		}else if(kalkulacija.getPdv().equals("OSLOBODJENO") || kalkulacija.getPdv().equals("INO") || kalkulacija.getPdv().equals("OBRACUNAT_SA_PRAVOM")){
			txtOslobodjenFaktura.setVal(kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos()).subtract(kalkulacija.getUplata()));
		}else if(kalkulacija.getPdv().equals("NIJE_OBVEZNIK")){
			txtNijeObveznikFaktura.setVal(kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos()).subtract(kalkulacija.getUplata()));
		}
	}
	
	/**
	 * Per-category advance for a Faktura: the Uplata amounts of advance payments marked BEZ_PRAVA
	 * or SA_PRAVOM, minus refunds and closings with the same marks. Other porez values, such as
	 * SA_PDV, are skipped here because getPorezi covers them through tax rows. Example: SA_PRAVOM
	 * payments 500 + 300 minus a closing of 200 gives 600.
	 */
	private void setElementiAvansaKupci(){
		try{
			raspoloziviAvans=new BigDecimal(0.0);
			Vector<PzEntity> uplate=null;
			Vector<PzEntity> isplate=null;
			BigDecimal saPravom=new BigDecimal(0);
			BigDecimal bezPrava=new BigDecimal(0);
			uplate=selectEntiteti("SELECT u FROM " + "Uplata u WHERE " + "u.tip='"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS+"' " + 
			"AND u.arhiviran != -1 and u.komitent.sfrKomitent=?1", komitent.getSfrKomitent());
			isplate=selectEntiteti("SELECT u FROM " + "Uplata u WHERE (" + "u.tip='"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ+"' OR u.tip='"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC+"') and  u.arhiviran != -1 AND u.komitent.sfrKomitent=?1", komitent.getSfrKomitent());
			
			for(int i=0;i<uplate.size();i++){
				if(((Uplata)uplate.get(i)).getPorez().equals("BEZ_PRAVA")){
					bezPrava=bezPrava.add(((Uplata)uplate.get(i)).getIznos());
				}else if(((Uplata)uplate.get(i)).getPorez().equals("SA_PRAVOM")){
					saPravom=saPravom.add(((Uplata)uplate.get(i)).getIznos());
				}
			}
			for(int i=0;i<isplate.size();i++){
				if(((Uplata)isplate.get(i)).getPorez().equals("BEZ_PRAVA")){
					bezPrava=bezPrava.subtract(((Uplata)isplate.get(i)).getIznos());
				}else if(((Uplata)isplate.get(i)).getPorez().equals("SA_PRAVOM")){
					saPravom=saPravom.subtract(((Uplata)isplate.get(i)).getIznos());
				}
			}
			txtBezPrava.setVal(bezPrava);
			txtSaPravomKupci.setVal(saPravom);
		}catch(Exception e){
			PzMysqlExceptionHandler.handle(this,e);
		}
	}
	
	private void setElementiAvansaDobavljaci(){
		try{
			Vector<PzEntity> uplate=null;
			Vector<PzEntity> isplate=null;
			BigDecimal nijeObveznik=new BigDecimal(0);
			BigDecimal bezPrava=new BigDecimal(0);
			BigDecimal oslobodjen=new BigDecimal(0);
			String tipPdv=kalkulacija.getPdv();
			// Both queries filter on the kalkulacija's own porez, so at most the one matching
			// category total ends up non-zero.
			uplate=selectEntiteti("SELECT u FROM " + "Uplata u WHERE " + "u.tip='"+TipDokumentConfig.get().UPLATA_DAT_AVANS+"' " + 
			"AND u.arhiviran != -1 and  u.komitent.sfrKomitent=?1 AND u.porez=?2", komitent.getSfrKomitent(), tipPdv);
			isplate=selectEntiteti("SELECT u FROM " + "Uplata u WHERE (" + "u.tip='"+TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ+"' OR u.tip='"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC+"') and u.arhiviran != -1 AND u.komitent.sfrKomitent=?1 AND u.porez=?2", komitent.getSfrKomitent(), tipPdv);
			for(int i=0;i<uplate.size();i++){
				if(((Uplata)uplate.get(i)).getPorez().equals("BEZ_PRAVA")){
					bezPrava=bezPrava.add(((Uplata)uplate.get(i)).getIznos());
				}else if(((Uplata)uplate.get(i)).getPorez().equals("OSLOBODJENO")){
					oslobodjen=oslobodjen.add(((Uplata)uplate.get(i)).getIznos());
				}else if(((Uplata)uplate.get(i)).getPorez().equals("OBRACUNAT_SA_PRAVOM")){
					oslobodjen=oslobodjen.add(((Uplata)uplate.get(i)).getIznos());
				}else if(((Uplata)uplate.get(i)).getPorez().equals("NIJE_OBVEZNIK")){
					nijeObveznik=nijeObveznik.add(((Uplata)uplate.get(i)).getIznos());
				}
			}
			for(int i=0;i<isplate.size();i++){
				if(((Uplata)isplate.get(i)).getPorez().equals("BEZ_PRAVA")){
					bezPrava=bezPrava.subtract(((Uplata)isplate.get(i)).getIznos());
				}else if(((Uplata)isplate.get(i)).getPorez().equals("OSLOBODJENO")){
					oslobodjen=oslobodjen.subtract(((Uplata)isplate.get(i)).getIznos());
				}else if(((Uplata)isplate.get(i)).getPorez().equals("OBRACUNAT_SA_PRAVOM")){
					oslobodjen=oslobodjen.subtract(((Uplata)isplate.get(i)).getIznos());
				}else if(((Uplata)isplate.get(i)).getPorez().equals("NIJE_OBVEZNIK")){
					nijeObveznik=nijeObveznik.subtract(((Uplata)isplate.get(i)).getIznos());
				}
			}
			txtBezPrava.setVal(bezPrava);
			txtOslobodjen.setVal(oslobodjen);
			txtNijeObveznik.setVal(nijeObveznik);
		}catch(Exception e){
			// Unlike the Kupci variant, a failure here is only printed, and the three fields keep
			// whatever values they had.
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Builds the per-group proposal: for every document row and available-advance row with the
	 * same sfrTarGr, it takes the row with the smaller tax iznos, and on a tie the document row.
	 * Example: document iznos 20 against available 18 proposes the advance row. Groups missing
	 * from either table get no proposal row.
	 */
	private List<? extends PzTaksaDokument>  getPoreziElementiZatvaranja(){
		List<PzTaksaDokument> elementiAvansa=new IndirectList<PzTaksaDokument>();
		List<PzTaksaDokument> porNaDok=new IndirectList<PzTaksaDokument>();
		List<PzTaksaDokument> elementiZatvaranja=new IndirectList<PzTaksaDokument>();
		try{
			elementiAvansa=tblRaspoloziviAvans.getPorezi();
			porNaDok=tblElementiFakture.getPorezi();
			
			for(int i=0;i<porNaDok.size();i++){
				PzTaksaDokument dok=porNaDok.get(i);
				for(int j=0;j<elementiAvansa.size();j++){
					PzTaksaDokument avans=elementiAvansa.get(j);
					if(avans.getTarifnagrupa().getSfrTarGr().equals(dok.getTarifnagrupa().getSfrTarGr())){
						// predlaze se manji od iznosa na dokumentu i raspolozivog avansa
						if(avans.getIznos().compareTo(dok.getIznos())>-1){
							elementiZatvaranja.add(dok);
						}else{
							elementiZatvaranja.add(avans);
						}
					}
				}
			}
			
		}catch(Exception e){
			PzMysqlExceptionHandler.handle(this,e);
		}
		return elementiZatvaranja;
	}
	
	/**
	 * Chooses the proposal by the faktura's flags. For Sa pravom or Bez prava it fills only the
	 * scalar field, and only when the available total is above zero. For a taxed faktura it fills
	 * the table, or just the total when the faktura is partly paid.
	 */
	private void setPredlogZatvaranjaKupci(Faktura f){
		
		if(f.getSaPorezom()==0&&f.getSaPravomNaOdbitak()==1){
			if(txtSaPravomKupci.getVal().compareTo(new Double(0.0))>0){
				// Proposes the smaller of remaining debt and available advance; for example, debt
				// 700 against advance 500 proposes 500.
				int comp=Double.compare(txtSaPravomFaktura.getVal(),txtSaPravomKupci.getVal());
				if(comp>0){
					txtSaPravomZatvaranje.setVal(txtSaPravomKupci.getVal());
				}else{
					txtSaPravomZatvaranje.setVal(txtSaPravomFaktura.getValue());
				}
			}
			
		}else if(f.getSaPorezom()==0&&f.getSaPravomNaOdbitak()==0){
			if(txtBezPrava.getVal().compareTo(new Double(0.0))>0){
				int comp=Double.compare(txtBezPravaFaktura.getVal(),txtBezPrava.getVal());
				if(comp>0){
					txtBezPravaZatvaranje.setVal(txtBezPrava.getVal());
				}else{
					txtBezPravaZatvaranje.setVal(txtBezPravaFaktura.getValue());
				}
			}
		}else if(f.getSaPorezom()==1)
		{

			if(faktura.getUplata().compareTo(new BigDecimal(0))!=0){
				
				// A partly paid taxed document has no remaining tax rows, so only the total is
				// proposed. The check in actionPerformed then requires the user to enter rows per
				// tarifa before saving.
				setPredlogAvansaValue(dugPoFakturi.doubleValue());
			}else{

				tblElementiZatvaranja.setPorezi(getPoreziElementiZatvaranja(), true);
			}
		}
		
	}
	
	private void setPredlogZatvaranjaDobavljaci(Kalkulacija k){
		// All three scalar proposal fields start disabled, and only the field for the
		// kalkulacija's own category is enabled below.
		txtBezPravaZatvaranje.setEnabled(false);
		txtNijeObveznikZatvaranje.setEnabled(false);
		txtOslobodjenZatvaranje.setEnabled(false);

		if(k.getPdv().equals("SA_PRAVOM")){
			if(kalkulacija.getUplata().compareTo(new BigDecimal(0))!=0){
				
				// Same rule as the taxed Faktura case: a partly paid SA_PRAVOM kalkulacija gets
				// only the debt as a total, without rows.
				setPredlogAvansaValue(dugPoFakturi.doubleValue());
			}else{

				tblElementiZatvaranja.setPorezi(getPoreziElementiZatvaranja(), true);
			}
		}else if(k.getPdv().equals("BEZ_PRAVA")){
			Double.compare(txtBezPravaFaktura.getVal(),txtBezPrava.getVal());
			tblElementiZatvaranja.setPorezi(getPoreziElementiZatvaranja(), true);
		}else if(k.getPdv().equals("NIJE_OBVEZNIK")){
			// Proposes the smaller of the document's Nije obveznik remainder and the available
			// Nije obveznik advance; for example, 300 against 450 proposes 300.
			int comp=Double.compare(txtNijeObveznikFaktura.getVal(),txtNijeObveznik.getVal());
			
			if(comp>0){
				txtNijeObveznikZatvaranje.setVal(txtNijeObveznik.getVal());
			}else{
				txtNijeObveznikZatvaranje.setVal(txtNijeObveznikFaktura.getVal());
			}
			
			txtNijeObveznikZatvaranje.setEnabled(true);
		}else if(k.getPdv().equals("OSLOBODJENO") || k.getPdv().equals("OBRACUNAT_SA_PRAVOM")){
			int comp=Double.compare(txtOslobodjenFaktura.getVal(),txtOslobodjen.getVal());
			
			if(comp>0){
				txtOslobodjenZatvaranje.setVal(txtOslobodjen.getVal());
			}else{
				txtOslobodjenZatvaranje.setVal(txtOslobodjenFaktura.getVal());
			}
			
			txtOslobodjenZatvaranje.setEnabled(true);
		}
		
	}
	
	/**
	 * Builds an unsaved Uplata of the closing type for a Faktura. It is linked through
	 * oznDokumenta, radnajedinica and poDokumentu (the faktura's idDok), and uses the session
	 * komitent and date. The caller sets porez and iznos.
	 */
	private Uplata createUplataKupci(Faktura faktura){
		Uplata uplata=new Uplata();
		uplata.setOznDokumenta(faktura.getOznDokumenta());
		uplata.setRadnajedinica(faktura.getRadnajedinica());
		uplata.setPoDokumentu(faktura.getIdDok());
		uplata.setTip(TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC);
		uplata.setKomitent(komitent);
		uplata.setDatum(datum);
		return uplata;
	}
	
	/**
	 * Kalkulacija counterpart of createUplataKupci, giving the Uplata the Dobavljac closing type.
	 */
	private Uplata setUplataDobavljaci(Kalkulacija kalkulacija){
		Uplata uplata=new Uplata();
		uplata.setOznDokumenta(kalkulacija.getOznDokumenta());
		uplata.setRadnajedinica(kalkulacija.getRadnajedinica());
		uplata.setPoDokumentu(kalkulacija.getIdDok());
		uplata.setTip(TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC);
		uplata.setKomitent(komitent);
		uplata.setDatum(datum);
		return uplata;
	}
	
	/**
	 * Adds to the field's current value instead of replacing it; for example, a field at 0 with a
	 * debt of 700 ends at 700.
	 */
	public void setPredlogAvansaValue(double value){
		txtElementiZatvaranja.setVal(txtElementiZatvaranja.getVal()+value);
	}
	
/**
 * Returns one zero row per Tarifnagrupa, ordered by oznTarGr, as Taksaopstidokument instances
 * carrying the group and its vrsta. The same vector is also stored in takse. On an error it
 * returns whatever takse holds at that point.
 */
private Vector<PzTaksaDokument> getTakse () {
		
		try {
			// Pribavljanje svih tarifnih grupa iz baze
			type = Taksaopstidokument.class;
			List<PzEntity> data = PzEntityManager.select("SELECT t FROM Tarifnagrupa t ORDER BY t.oznTarGr");
			takse = new Vector<PzTaksaDokument>();
			
			for (PzEntity entity : data) {
				Tarifnagrupa tg = (Tarifnagrupa)entity;
				PzTaksaDokument td = (PzTaksaDokument) type.newInstance();
				td.setTarifnagrupa(tg);
				// The row id is built from the group's oznTarGr, so every group gets a distinct
				// row.
				td.setId(tg.getOznTarGr(), 0,"");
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
 * Sabira iznose i osnovice prosledjenih poreza po tarifnim grupama.
 * Porez cija tarifna grupa ne postoji u listi se dodaje na kraj.
 * 
 * @param porezi
 */
private Vector<PzTaksaDokument> sumPorezi (Vector<PzEntity> porezi) {
	PzTaksaDokument taksaDokument = null;
	// Starts each sum from fresh zero rows for every group, so the result always covers all known
	// groups. Example: A (100, 20), A (50, 10) and B (30, 6) give A (150, 30), B (30, 6) and zero
	// for all others.
	takse = getTakse();
	for (int i = 0; i < porezi.size(); i ++) {
		taksaDokument = (PzTaksaDokument)porezi.get(i);
		boolean found=false;
		for (int j = 0; j < takse.size(); j ++) {
			PzTaksaDokument tDoc = takse.elementAt(j);
			// Groups are matched here by sfrTarGr, whereas getPorezi and the ok checks match by
			// oznTarGr.
			if(tDoc.getTarifnagrupa().getSfrTarGr().equals(taksaDokument.getTarifnagrupa().getSfrTarGr())){
				takse.get(j).setIznos(takse.get(j).getIznos().add(
						taksaDokument.getIznos()));
				takse.get(j).setOsnovica(takse.get(j).getOsnovica().add(
						taksaDokument.getOsnovica()));
				found=true;
				break;
			}
		}
		if(found==false){
			// A row whose group is not among the loaded groups is appended unchanged as its own
			// entry, so it is not merged with other rows of that group.
			takse.add(taksaDokument);
		}
	}
	return takse;
}


/**
 * The cast is unchecked because getResultList returns a raw List; callers cast each element to the
 * entity type their query selects.
 */
@SuppressWarnings("unchecked")
private Vector<PzEntity> selectEntiteti(String upit, Object... parametri){
	EntityManager em = PzEntityManager.getEm();
	try {
		Query query = em.createQuery(upit);
		for (int i = 0; i < parametri.length; i++) {
			// Parameters are bound in the order given to ?1, ?2 and so on, so the order of
			// arguments must match the numbered placeholders in the query.
			query.setParameter(i + 1, parametri[i]);
		}
		return new Vector<PzEntity>(query.getResultList());
	} finally {
		// Each query uses its own EntityManager and closes it, so the returned entities are
		// detached and are not part of the transaction in actionPerformed.
		em.close();
	}
}

/**
 * Looks up the Faktura through the transaction's manager so that the added amount is a change to a
 * managed entity, written on commit. If no Faktura has that id, the resulting NullPointerException
 * reaches the catch in actionPerformed and the transaction is rolled back.
 */
private void setUplataFakture(Faktura faktura,BigDecimal iznos,EntityManager emFakture){
	Faktura nova=emFakture.find(Faktura.class, faktura.getIdDok());
	nova.setUplata(nova.getUplata().add(iznos));
}

/**
 * Kalkulacija counterpart of setUplataFakture: adds the amount to the kalkulacija managed by the
 * given EntityManager, so it is saved or rolled back with the rest of the closing.
 */
private void setUplataKalkulacije(Kalkulacija kalkulacija,BigDecimal iznos,EntityManager emKalk){
	Kalkulacija nova=emKalk.find(Kalkulacija.class, kalkulacija.getIdDok());
	nova.setUplata(nova.getUplata().add(iznos));
}


	
}

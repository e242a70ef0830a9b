/*
 * Shows one radna jedinica's archived documents in tblKepu and lets the user work on them. The
 * unit is picked by typing its oznaka into nfRJ, or by leaving the field empty and choosing it in
 * PzDialogRJ. fillInTheInfo then runs a native SQL query on a SwingWorker and wraps the resulting
 * EclipseLink ScrollableCursor in a PzTableModelKep. After each load, refreshSum totals the
 * zaduzenje, razduzenje and uplata columns into the header fields. Add, change and delete reload
 * the data through loadRadnaJedinica once they finish. The fields cursor, em, worker, ruleK,
 * sviDok, dokTemp and filtrirano carry state from one load to the next, and cursor and em are
 * closed again when the window closes.
 */
package rs.evvinor.analitike.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;
import org.jdesktop.jxlayer.JXLayer;

import rs.evvinor.analitike.gui.kepu.Dodavanje;
import rs.evvinor.analitike.gui.kepu.PzTableModelKep;
import rs.evvinor.analitike.gui.kepu.RbrKepuSkoci;
import rs.evvinor.analitike.gui.kepu.kontrola.KepuEntry;
import rs.evvinor.analitike.gui.kepu.kontrola.KontrolaKonto;
import rs.evvinor.core.RuleKep;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzCheckbox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogKEPKnjiga extends PzDialog {

	private PzPanel plDugmici;
	private JLabel lblRazduzenje;
	private JLabel lblOpcioniOpisRJ;
	private PzNumericOnlyTextField nfRJ;
	private JLabel lblRadnaJedinica;
	private PzPanel plLabele;
	private PzToolBarIcon btnStampa;
	private PzToolBarIcon btnSelStampa;
	private PzToolBarIcon btnBrisanje;
	private PzToolBarIcon btnIzmena;
	private PzToolBarIcon btnDodavanje;
	private PzToolBarIcon btnPrikaziDokument;
	private JToolBar toolbar;
	private JLabel lblRalikaRazduzUplata;
	private JLabel lblrazlzaduzrazduz;
	private JLabel lblNazivRadneJedinice;
	private JLabel lblUplata;

	private PzTable tblKepu;
	private JScrollPane spKepu;
	private PzPanel plTabela;
	private JLabel lblZaduzenje;
	private PzDoubleField dfMedjuracunica2;
	private PzDoubleField dfMedjuracunica1;
	private PzDoubleField dfUplata;
	private PzDoubleField dfZaduzenje;
	private PzDoubleField dfRazduzenje;
	private Radnajedinica radnaJedinica;
	 /**
	  * Result of the latest finished load; the table model reads from it, so it must stay open
	  * while that model is shown and is closed before each reload and on window close.
	  */
	 private ScrollableCursor cursor;
	private JLabel lblbrDok;
	private JLabel lblbrojdokumenata;
	/**
	 * EntityManager opened for the latest load; the cursor depends on it, so it is closed only
	 * after the cursor.
	 */
	private EntityManager em;
	/**
	 * Rebuilt on every load from radnaJedinica and optionTemp; gives the list of document types
	 * and decides whether a type may be changed or deleted here.
	 */
	private  RuleKep ruleK;
	private JLabel lblPrikazKepu;
	private JLabel lblPrikaz;
	private List<Radnajedinica> radnejedinice;
	private PzBusyPainterUI layerUI;
	private JXLayer<PzPanel> layer;
	/**
	 * The most recently started load; done() compares itself with this field to tell whether its
	 * result is still wanted.
	 */
	private SwingWorker<ScrollableCursor, Object> worker;
	private PzTableModelKep tableModel;
	private PzToolBarIcon btnFilter;
	/**
	 * Holds one of three RuleKep constants, or -1 when the KEPU_FORMA parameter matches none of
	 * the three values handled in fillInTheInfo.
	 */
	private byte optionTemp;
	private PzButton pzButton1;
	private PzCheckbox chckGenerisiRedne;
	private PzButton btnOsvezi;
	private JLabel lblDo;
	private JLabel lblOd;
	private PzCheckbox chkDatum;
	private PzDateField pzDateField1;
	private JLabel lblFilterIkona;
	private JLabel jLabel1;
	/**
	 * Comma-separated type list placed into the SQL IN clause; sviDok is the full list from ruleK,
	 * and filtrirano is true when the user has narrowed dokTemp to a subset.
	 */
	private String dokTemp;
	private String sviDok;
	private boolean filtrirano = false;
	private PzToolBarIcon btnSkoci;
	private PzDateField dateOd;
	private PzDateField dateDo;
	/**
	 * Text substituted for #orderBy: either rbrkepu, or "3", which SQL reads as the third selected
	 * column, datumdokumenta.
	 */
	private String orderBy;
	private PzToolBarIcon btnKontrola;

	/**
	 * Opens the dialog on the event dispatch thread with a bare JFrame as owner.
	 */
	public static void main(String[] args) {
		 SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogKEPKnjiga inst = new PzDialogKEPKnjiga(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds the widgets only; no data is loaded until a radna jedinica is entered or chosen.
	 */
	public PzDialogKEPKnjiga(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * layerUI is null when the dialog was made with the Boolean constructor, which skips initGUI,
	 * so the check keeps this call from failing in that case.
	 */
	public void setLocked(boolean locked) {
		if(layerUI!=null)
			layerUI.setLocked(locked);
	}
	/**
	 * Builds three panels: the toolbar at SOUTH, the unit, totals and filter controls at NORTH,
	 * and the table at CENTER, which is then wrapped in a busy layer.
	 */
	private void initGUI() {
		try {
			{
				setTitle("Izbor RJ za \"KEP\" knjigu");
				plDugmici = new PzPanel();
				GridBagLayout plDugmiciLayout = new GridBagLayout();
				getContentPane().add(plDugmici, BorderLayout.SOUTH);
				plDugmici.setPreferredSize(new java.awt.Dimension(1012, 94));
				plDugmiciLayout.rowWeights = new double[] {0.1};
				plDugmiciLayout.rowHeights = new int[] {7};
				plDugmiciLayout.columnWeights = new double[] {0.1};
				plDugmiciLayout.columnWidths = new int[] {7};
				plDugmici.setLayout(plDugmiciLayout);
				
				toolbar = new JToolBar();
				plDugmici.add(
						toolbar,
						new GridBagConstraints(0,0,1,1,0.0,0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),0,0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setLayout(toolbarLayout);
					{
						btnDodavanje = new PzToolBarIcon();
						toolbar.add(btnDodavanje);
						btnDodavanje.setText("Dodavanje|(Ins)");
						btnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_add.png")));
						btnDodavanje.addActionListener(this);
						// Each toolbar button is routed to actionPerformed with this dialog as
						// listener; the shortcut string is handed to PzToolBarIcon.
						btnDodavanje.setShortcut("insert");
					}
					{
						btnIzmena = new PzToolBarIcon();
						toolbar.add(btnIzmena);
						btnIzmena.setText("Izmena|(F3)");
						btnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_new.png")));
						btnIzmena.addActionListener(this);
						btnIzmena.setShortcut("f3");
					}
					{
						btnBrisanje = new PzToolBarIcon();
						toolbar.add(btnBrisanje);
						btnBrisanje.setText("Brisanje|(Del)");
						btnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/book_blue_delete.png")));
						btnBrisanje.addActionListener(this);
						btnBrisanje.setShortcut("delete");
					}
					{
						btnSelStampa = new PzToolBarIcon();
						toolbar.add(btnSelStampa);
						btnSelStampa.setText("Sel. za štampu|(F2)");
						btnSelStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						btnSelStampa.addActionListener(this);
						btnSelStampa.setShortcut("f2");
						btnSelStampa.setEnabled(false);
						btnSelStampa.setVisible(false);
					}
					{
						btnStampa = new PzToolBarIcon();
						toolbar.add(btnStampa);
						btnStampa.setText("Štampa |(Alt+S)");
						btnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						btnStampa.addActionListener(this);
						btnStampa.setShortcut("alt+s");
					}
					{
						btnPrikaziDokument = new PzToolBarIcon();
						toolbar.add(btnPrikaziDokument);
						btnPrikaziDokument.setText("Prikaz dokumenta|(f2)");
						btnPrikaziDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						btnPrikaziDokument.addActionListener(this);
						btnPrikaziDokument.setShortcut("f2");
					}
					{
						btnFilter = new PzToolBarIcon();
						toolbar.add(btnFilter);
						btnFilter.setText("Filter|(f4)");
						btnFilter.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/funnel.png")));
						btnFilter.addActionListener(this);
						btnFilter.setShortcut("f4");
					}
					{
						btnSkoci = new PzToolBarIcon();
						toolbar.add(btnSkoci);
						btnSkoci.setText("Skoči na|rbr (ctrl+g)");
						btnSkoci.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_456.png")));
						btnSkoci.addActionListener(this);
						btnSkoci.setShortcut("ctrl+g");
					}
					
					{
						btnKontrola = new PzToolBarIcon();
						toolbar.add(btnKontrola);
						btnKontrola.setText("Kontrola|(ctrl+K)");
						btnKontrola.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/find_456.png")));
						btnKontrola.addActionListener(this);
						btnKontrola.setShortcut("ctrl+k");
					}
					
			}
			{
				plLabele = new PzPanel();
				GridBagLayout plLabeleLayout = new GridBagLayout();
				getContentPane().add(plLabele, BorderLayout.NORTH);
				plLabele.setPreferredSize(new java.awt.Dimension(1012, 137));
				plLabeleLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
				plLabeleLayout.rowHeights = new int[] {37, 27, 7, 25, 20, 7};
				plLabeleLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0};
				plLabeleLayout.columnWidths = new int[] {121, 157, 171, 151, 158, 159, 7, 7, 7};
				plLabele.setLayout(plLabeleLayout);
				{
					lblRadnaJedinica = new JLabel();
					plLabele.add(lblRadnaJedinica, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 15, 5, 5), 0, 0));
					lblRadnaJedinica.setText("Radna jedinica");
					lblRadnaJedinica.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					nfRJ = new PzNumericOnlyTextField();
					plLabele.add(nfRJ, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					nfRJ.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					nfRJ.setPreferredSize(new java.awt.Dimension(68, 24));
					// Pressing Enter in the unit field starts a load; an empty field opens the
					// chooser, while text is looked up as an oznaka.
					nfRJ.addKeyListener(new KeyListener() {
						public void keyTyped(KeyEvent e) {}
						public void keyReleased(KeyEvent e) {}
						public void keyPressed(KeyEvent e) {
							if(e.getKeyCode() == KeyEvent.VK_ENTER){
								btnOKactionPerformed(null);
							}
						}
					});
				}
				{
					lblOpcioniOpisRJ = new JLabel();
					plLabele.add(lblOpcioniOpisRJ, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					lblOpcioniOpisRJ.setText("Opcioni opis RJ");
					lblOpcioniOpisRJ.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					// Hidden, and placed in the same cell (2,0) that lblNazivRadneJedinice also
					// spans.
					lblOpcioniOpisRJ.setVisible(false);
				}
				{
					lblRazduzenje = new JLabel();
					plLabele.add(lblRazduzenje, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					lblRazduzenje.setText("Razduženje:  ");
					lblRazduzenje.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					lblUplata = new JLabel();
					plLabele.add(lblUplata, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					lblUplata.setText("Uplata:  ");
					lblUplata.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					// The uplata label and field are hidden, yet refreshSum still fills dfUplata,
					// and dfMedjuracunica2 is computed from it.
					lblUplata.setVisible(false);
				}
				{
					dfRazduzenje = new PzDoubleField();
					plLabele.add(dfRazduzenje, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					dfRazduzenje.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
					dfRazduzenje.setFocusable(false);
					dfRazduzenje.setEditable(false);
					dfRazduzenje.setBackground(new java.awt.Color(174,174,174));
					dfRazduzenje.setBorder(BorderFactory.createCompoundBorder(
									new LineBorder(new Color(0,0,0), 1, false), null)
										          );
				}
				{
					dfZaduzenje = new PzDoubleField();
					plLabele.add(dfZaduzenje, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					dfZaduzenje.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
					dfZaduzenje.setFocusable(false);
					dfZaduzenje.setEditable(false);
					dfZaduzenje.setBackground(new java.awt.Color(174,174,174));
					dfZaduzenje.setBorder(BorderFactory.createCompoundBorder(
							new LineBorder(new Color(0,0,0), 1, false), null)
				          );
                    dfZaduzenje.setToolTipText("Zaduženje");
				}
				{
					dfUplata = new PzDoubleField();
					plLabele.add(dfUplata, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					dfUplata.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
					dfUplata.setFocusable(false);
					dfUplata.setEditable(false);
					dfUplata.setBackground(new java.awt.Color(174,174,174));
					dfUplata.setBorder(BorderFactory.createCompoundBorder(
							new LineBorder(new Color(0,0,0), 1, false), null)
				          );
					dfUplata.setVisible(false);
				}
				{
					// Read-only; refreshSum sets it to zaduzenje minus razduzenje.
					dfMedjuracunica1 = new PzDoubleField();
					plLabele.add(dfMedjuracunica1, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					dfMedjuracunica1.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfMedjuracunica1.setFocusable(false);
					dfMedjuracunica1.setEditable(false);
					dfMedjuracunica1.setBackground(new java.awt.Color(192,192,192));
					dfMedjuracunica1.setBorder(BorderFactory.createCompoundBorder(
							new LineBorder(new Color(0,0,0), 1, false), null)
				          );
				}
				{
					dateOd = new PzDateField();
					// Defaults to the first day of the current year; dateDo gets no default in
					// this code.
					dateOd.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					plLabele.add(dateOd, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					dateOd.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dateOd.setBorder(new LineBorder(new Color(0,0,0), 1, false));
				}
				{
					// Read-only; refreshSum sets it to razduzenje minus uplata.
					dfMedjuracunica2 = new PzDoubleField();
					plLabele.add(dfMedjuracunica2, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					dfMedjuracunica2.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
					dfMedjuracunica2.setFocusable(false);
					dfMedjuracunica2.setEditable(false);
					dfMedjuracunica2.setBackground(new java.awt.Color(192,192,192));
					dfMedjuracunica2.setBorder(BorderFactory.createCompoundBorder(
							new LineBorder(new Color(0,0,0), 1, false), null)
				          );
				}
				{
					lblZaduzenje = new JLabel();
					plLabele.add(lblZaduzenje, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 15, 5, 5), 0, 0));
					lblZaduzenje.setText("Zaduženje:  ");
					lblZaduzenje.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
				}
				{
					lblNazivRadneJedinice = new JLabel();
					plLabele.add(lblNazivRadneJedinice, new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					lblNazivRadneJedinice.setPreferredSize(new java.awt.Dimension(316, 27));
					lblNazivRadneJedinice.setBackground(new java.awt.Color(172,234,175));
					lblNazivRadneJedinice.setOpaque(true);
					lblNazivRadneJedinice.setBorder(new LineBorder(new Color(0,0,0), 1, false));
				}
				{
					lblrazlzaduzrazduz = new JLabel();
					plLabele.add(lblrazlzaduzrazduz, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					// Texts of named components like this one are not set in code; the resource
					// map injection at the end of initGUI supplies them by component name.
					lblrazlzaduzrazduz.setName("lblrazlzaduzrazduz");
				}
				{
					lblRalikaRazduzUplata = new JLabel();
					plLabele.add(lblRalikaRazduzUplata, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					lblRalikaRazduzUplata.setName("lblRalikaRazduzUplata");	
				}
				{
					lblbrojdokumenata = new JLabel();
					lblbrojdokumenata.setText("Broj dokumenata:");
					// This label and lblbrDok share cell (7,0); the WEST and EAST anchors put the
					// caption and the count side by side.
					plLabele.add(lblbrojdokumenata, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
					lblbrojdokumenata.setName("lblbrojdokumenata");
				}
				{
					lblbrDok = new JLabel();
					plLabele.add(lblbrDok, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
					lblbrDok.setName("lblbrDok");
				}
				{	
					lblPrikazKepu = new JLabel();
					plLabele.add(lblPrikazKepu, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
					lblPrikazKepu.setText("Prikaz kepu:");
					lblPrikazKepu.setName("lblPrikazKepu");
				}
				{
					lblPrikaz = new JLabel();
					plLabele.add(lblPrikaz, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				
				{
					// Filter caption and filter icon share cell (7,3) in the same way, caption
					// left and icon right.
					plLabele.add(getJLabel1(), new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					plLabele.add(getLblFilterIkona(), new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
				}
				{
					dateDo = new PzDateField();
					plLabele.add(dateDo, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
					dateDo.setBorder(new LineBorder(new Color(0,0,0), 1, false));
				}
				{
					chkDatum = new PzCheckbox();
					plLabele.add(chkDatum, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 5), 0, 0));
					chkDatum.setName("chkDatum");
					// Toggling enables or disables the date controls only; the date range takes
					// effect at the next load.
					chkDatum.addActionListener(this);
				}
				{
					
					lblOd = new JLabel();
					plLabele.add(lblOd, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));
					lblOd.setName("lblOd");
				}
				
				{
					lblDo = new JLabel();
					plLabele.add(lblDo, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));
					lblDo.setName("lblDo");
				}
				
				{
					btnOsvezi = new PzButton();
					plLabele.add(btnOsvezi, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));
					btnOsvezi.setName("btnOsvezi");
					// btnOsvezi and pzButton1 both reload the current unit through
					// actionPerformed.
					btnOsvezi.addActionListener(this);
				}
				
				{
					chckGenerisiRedne = new PzCheckbox();
					plLabele.add(chckGenerisiRedne, new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
					// Read at the start of each load to choose orderBy, and again in done() to
					// pick the PzTableModelKep flag.
					chckGenerisiRedne.setName("chckGenerisiRedne");
				}
				{
					pzButton1 = new PzButton();
					plLabele.add(pzButton1, new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
					pzButton1.setName("pzButton1");
					pzButton1.addActionListener(this);
				}
				lblPrikaz.setName("lblPrikaz");
			}
			{
				plTabela = new PzPanel();
				GridBagLayout plTabelaLayout = new GridBagLayout();
				getContentPane().add(plTabela, BorderLayout.CENTER);
				plTabelaLayout.rowWeights = new double[] {0.1};
				plTabelaLayout.rowHeights = new int[] {7};
				plTabelaLayout.columnWeights = new double[] {0.1};
				plTabelaLayout.columnWidths = new int[] {7};
				plTabela.setLayout(plTabelaLayout);
				{
					spKepu = new JScrollPane();
					plTabela.add(spKepu, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						tblKepu = new PzTable();
						spKepu.setViewportView(tblKepu);
					}
				}
			}
		
			// Data actions stay off until the first load succeeds; done() enables them, along with
			// filter and jump.
			btnBrisanje.setEnabled(false);
			btnDodavanje.setEnabled(false);
			btnIzmena.setEnabled(false);
			btnStampa.setEnabled(false);
			btnPrikaziDokument.setEnabled(false);
			btnFilter.setEnabled(false);
			btnSkoci.setEnabled(false);
			// Must run after lblOd, lblDo and btnOsvezi exist; keeps the date range and refresh
			// button off until chkDatum is ticked.
			setDateSelected(false);
			
			layerUI=new PzBusyPainterUI();
			// The JXLayer wraps plTabela and is added at CENTER, taking that BorderLayout slot;
			// layerUI.setLocked paints the busy state over the table while a load runs.
			layer=new JXLayer(plTabela,layerUI);
			getContentPane().add(layer,BorderLayout.CENTER);

			// Sets properties of the named components from the resource map of this class, which
			// is where labels without setText get their text.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
			pack();
			this.setSize(1360, 759);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	/* (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on which component fired, using equals on the event source.
		if(e.getSource().equals(btnBrisanje))
			onBrisanjePressed();
		else if(e.getSource().equals(btnDodavanje))
			onDodavanjePressed();
		else if(e.getSource().equals(btnIzmena))
			onIzmenaPressed();
		else if(e.getSource().equals(btnSelStampa))
			onSelStampaPressed();
		else if(e.getSource().equals(btnStampa))
			onStampaPressed();
		else if(e.getSource().equals(btnPrikaziDokument))
			onSlikaDokumentaPressed();
		else if(e.getSource().equals(nfRJ))
			btnOKactionPerformed(e);
		else if(e.getSource().equals(btnFilter))
			onFilterPressed();
		else if(e.getSource().equals(btnSkoci))
			onSkociPressed();
		else if(e.getSource().equals(chkDatum))
			onDateChecked();
		else if(e.getSource().equals(btnKontrola))
			onKontrolaPressed();
		else if(e.getSource().equals(btnOsvezi) || e.getSource().equals(pzButton1)){
			// A refresh needs a unit; radnaJedinica is null before the first choice and after a
			// failed lookup by oznaka.
			if(this.radnaJedinica!=null)
				fillInTheInfo();
			else
				JOptionPane.showMessageDialog(this, "Prvo morate odabrati radnu jedinicu!", "Greška!", JOptionPane.ERROR_MESSAGE);
		}
	}


	/**
	 * Copies the rows into KepuEntry objects for the KontrolaKonto dialog. Each cell is read by
	 * the model's column (Uplata is hidden from the view) and cast, so column 6 must hold an
	 * Integer, column 1 a Date, column 2 a String, and columns 3 and 4 BigDecimals. Both date
	 * bounds are passed even when the date filter is off.
	 */
	private void onKontrolaPressed() {
		List<KepuEntry> list = new Vector<KepuEntry>();
		for (int i = 0; i < tblKepu.getRowCount(); i++) {
			KepuEntry ke = new KepuEntry();
			ke.setIdDok((Integer)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_IDDOK));
			ke.setDatum((Date)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_DATUM));
			ke.setOpis((String)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_OPIS));
			ke.setZaduzenje((BigDecimal)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_ZADUZENJE));
			ke.setRazduzenje((BigDecimal)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_RAZDUZENJE));
			
			list.add(ke);
		}
		// The rows and both date bounds are handed over through the session under these keys
		// before KontrolaKonto is shown.
		getSession().putParameter("KE_LIST", list);
		getSession().putParameter("KE_DATOD", dateOd.getVal());
		getSession().putParameter("KE_DATDO", dateDo.getVal());
		
		showDialog(KontrolaKonto.class);
	}


	/**
	 * Passes the checkbox state to setDateSelected; nothing is reloaded here.
	 */
	private void onDateChecked() {
		if(chkDatum.isSelected())
			setDateSelected(true);
		else
			setDateSelected(false);
		
	}


	/**
	 * Enables the refresh button together with the date fields, so btnOsvezi is offered only while
	 * the date range is in use; pzButton1 is not affected.
	 */
	private void setDateSelected(boolean selected) {
		dateOd.setEnabled(selected);
		lblOd.setEnabled(selected);
		dateDo.setEnabled(selected);
		lblDo.setEnabled(selected);
		btnOsvezi.setEnabled(selected);
	}


	/**
	 * RbrKepuSkoci returns the typed number, or null when cancelled, and then nothing happens.
	 */
	private void onSkociPressed() {
		String rbr = RbrKepuSkoci.getRbr(this);
		if(rbr==null)
			return;
		for (int j = 0; j < tblKepu.getModel().getRowCount(); j++) {
			// Compares the number with the text of column 0 in each row; the first match is
			// selected, and if there is none the selection stays as it was.
			if(tblKepu.getStringAt(j, 0).equals(rbr)){
				tblKepu.changeSelection(j, 0, false, false);
				return;
			}
		}
	}

	/**
	 * Dodavanje returns a new Dokument, or null when cancelled; a returned one is archived, and
	 * its errors go to the MySQL exception handler.
	 */
	private void onDodavanjePressed() {
		
			Dokument d = Dodavanje.getNewData(this, radnaJedinica, null);
			if (d != null) {
				try {
					PzDokumentManager.getInstance().arhivirajDokument(d, false, null);
				} catch (Exception e) {
					PzMysqlExceptionHandler.handle(this, e);
				}
			}
			// Runs even after a cancel or a failed archive, so the table always shows the stored
			// state.
			loadRadnaJedinica();	
	}

	private void onStampaPressed() {
		showReport();
	}
	private void onSelStampaPressed() {
		// dugme je nevidljivo, akcija nije implementirana
	}
	
	/**
	 * Offers each comma-separated entry of sviDok as a checkbox choice; PzDialogChoice returns the
	 * selection as one string, or null when cancelled.
	 */
	private void onFilterPressed() {
		String [] parts = sviDok.split(",");
		Vector<String> choices = new Vector<String>();
		for(int i=0;i<parts.length;i++){
			choices.add(parts[i]);
		}
		 String selected = PzDialogChoice.showPzDialogChoice(this, choices, "Izbor dokumenata", PzDialogChoice.TYPE_CHECKBOX);
		 if(selected!=null)
		     this.dokTemp=selected;
		 // The filter counts as off only when the selection equals sviDok as a string; on a cancel
		 // the earlier dokTemp is compared again, so the icon stays consistent with it.
		 if(dokTemp.equals(sviDok)){
			 filtrirano = false;
			 lblFilterIkona.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));	
		 }
		 else{
			 filtrirano = true;
			 lblFilterIkona.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
		 }
		 // Only a real selection reloads; fillInTheInfo keeps dokTemp because filtrirano is now
		 // true, and drops it when false.
		 if(selected!=null)
		     loadRadnaJedinica();
	}
	
	private void onIzmenaPressed() {
		
		try {
			// The view row is converted to a model index before asking the model for the document
			// key, so sorting the table does not pick the wrong document.
			if(tblKepu.getSelectedRow() != -1){
				Dokument d = PzEntityManager.find(Dokument.class, ((PzTableModelKep)tblKepu.getModel()).getKey(tblKepu.convertRowIndexToModel(tblKepu.getSelectedRow())));
				
				// Types that ruleK refuses are rejected with a message, and the return skips the
				// reload at the end.
				if(!ruleK.isKepuDocumentChangeable(d.getTip())){
					JOptionPane.showMessageDialog(this, "Dokument ima analiticke podatke i ne moze biti menjak kroz kepu knjigu.\n "+
													"Kroz Kepu mozete menjati dokumente koji su uneti kroz Kepu.", "Greska", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// Dodavanje is given the existing document to edit in place; update then writes
				// its current state, whether or not the user changed anything.
				Dodavanje.getNewData(this, radnaJedinica, d);
				PzEntityManager.update(d);
			}
		}
			catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
			
			// Reached after an edit, after no selection, or after a handled error.
			loadRadnaJedinica();
		
	}
	
	/**
	 * Same selection and rule check as onIzmenaPressed, followed by a yes/no confirmation; only
	 * YES deletes.
	 */
	private void onBrisanjePressed() {
		Dokument d = null;
		try {
			if(tblKepu.getSelectedRow() != -1){
		
				d = PzEntityManager.find(Dokument.class,((PzTableModelKep)tblKepu.getModel()).getKey(tblKepu.convertRowIndexToModel(tblKepu.getSelectedRow())));
				
				if(!ruleK.isKepuDocumentChangeable(d.getTip())){
					JOptionPane.showMessageDialog(this, "Dokument ima analiticke podatke i ne moze biti brisan kroz kepu knjigu.\n "+
													"Kroz Kepu mozete brisati ili menjati dokumente koji su uneti kroz Kepu.", "Greska", JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				if(JOptionPane.showConfirmDialog(this, "Potvrdite brisanje sa 'yes'", "Brisanje", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION){
					PzDokumentManager.getInstance().deleteDokument(d, null);
				}
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		
		// Reloads after any outcome except a refused type, which returns before reaching this
		// line.
		loadRadnaJedinica();
	}	
	
	/**
	 * The event argument is ignored; both Enter in nfRJ and the nfRJ branch of actionPerformed end
	 * up in loadRadnaJedinica.
	 */
	private void btnOKactionPerformed(ActionEvent event) {
				loadRadnaJedinica();
	}

	/**
	 * Uses the chooser when nfRJ is empty and a primary-key lookup when it is not; both paths end
	 * in fillInTheInfo.
	 */
	private void loadRadnaJedinica() {
		if(nfRJ.getText().equals("")){
			Radnajedinica izbor = PzDialogRJ.getRj(this, radnejedinice);
			// A cancelled chooser leaves the previous unit, field text and table untouched.
			if(izbor == null)
				return;
			radnaJedinica  = izbor;
			nfRJ.setText(radnaJedinica.getId().getOznRj());
			lblNazivRadneJedinice.setText(radnaJedinica.getPunNaziv());
			if(cursor != null)
				cursor.close();
			fillInTheInfo();
			// Enables the data actions immediately; done() enables them again together with filter
			// and jump.
			btnBrisanje.setEnabled(true);
			btnDodavanje.setEnabled(true);
			btnIzmena.setEnabled(true);
			btnStampa.setEnabled(true);
			btnPrikaziDokument.setEnabled(true);
		}else{
			EntityManager emRj = PzEntityManager.getEm();
			RadnajedinicaPK pk = new RadnajedinicaPK();
			pk.setOznRj(nfRJ.getText());
			// The lookup always uses ogranak "1", so a unit of any other ogranak is found only
			// through the chooser.
			pk.setOznOgranak("1");
			// A short-lived EntityManager serves only this find and is closed in finally, even
			// when the lookup throws.
			try {
				radnaJedinica  = emRj.find(Radnajedinica.class, pk);
			} finally {
				emRj.close();
			}
			// After a failed lookup radnaJedinica is null, so the refresh buttons refuse until a
			// valid unit is loaded.
			if(radnaJedinica == null){
				PzSwingUtility.showErrorMessage(this, "Oznaka radne jedinice nije pronadjena medju dozvoljenim oznakama. Ukoliko niste sigurni, obrisite sadržaj polja i pritisnite enter." );
				return;
			}
			lblNazivRadneJedinice.setText(radnaJedinica.getPunNaziv());
			if(cursor != null)
				cursor.close();
			fillInTheInfo();
		}
			
	}
	
	/**
	 * Ucitava podatke KEP knjige za izabranu radnu jedinicu u pozadini i osvezava tabelu i sume.
	 * */
	private ScrollableCursor fillInTheInfo() {
		// The order matters. The previous cursor is closed before its EntityManager, and only then
		// is a fresh em opened for this load. The worker below keeps the em opened for this load;
		// while an earlier load is still running, its em is left to that worker to close.
		if(cursor != null)
			cursor.close();
		if(em != null && (worker == null || worker.isDone()))
			em.close();
		em = PzEntityManager.getEm();
		// The worker captures this final copy, so each load queries and closes its own
		// EntityManager even after the em field has moved on to a newer load.
		final EntityManager emUcitavanje = em;
		
		//setuj lbl koji pokazuje radi li se o raz.bez pdv, raz.bez pdv i rabata ili srazpdv
		String option = "";
		// Reset on every load; if reading the parameter fails, option stays empty, optionTemp
		// stays -1 and lblPrikaz keeps its previous text.
		optionTemp = -1;
		try {
			option = PzParameter.getParameterValue("KEPU_FORMA");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(option.equals("raz_bez_pdv")){
			optionTemp = RuleKep.RAZDUZENJE_BEZ_PDV;
			lblPrikaz.setText("Razduzenje bez poreza");
		}
		else if(option.equals("raz_bez_pdv_rabat")){
			optionTemp = RuleKep.RAZDUZENJE_BEZ_PDV_RABAT;
			lblPrikaz.setText("Razduzenje bez poreza i rabata");
		}
		else if(option.equals("raz_sa_pdv_rabat")){
			optionTemp = RuleKep.RAZDUZENJE_SA_PDV_RABAT;
			lblPrikaz.setText("Razduzenje sa porezom i rabatom");
		}
		
		// Built only after optionTemp is known, because RuleKep receives it here.
		ruleK = new RuleKep(radnaJedinica, optionTemp);
		sviDok = ruleK.getKepuDocumentTypes();
		// An active filter keeps the user's subset of types for every load until the filter is
		// set back to all of sviDok.
		if(!filtrirano)
			dokTemp = sviDok;
		
		String dokumenta = dokTemp;						//	tipovi 
		// Unit and ogranak are wrapped in single quotes because they are spliced into the SQL as
		// literals.
		String oznrj = "'" + radnaJedinica.getId().getOznRj()
				+ "'";
		String ogranak = "'" + radnaJedinica.getId().getOznOgranak()
				+ "'";
		
		if(chckGenerisiRedne.isSelected())
			orderBy = "3";
		else orderBy = "rbrkepu";
		
		// Locks the table area until the current worker's done() unlocks it.
		layerUI.setLocked(true);
		
		worker = new SwingWorker<ScrollableCursor, Object>() {

			@Override
			protected ScrollableCursor doInBackground() throws Exception {
			   // The six %s placeholders take the first six arguments in order: types, unit and
			   // ogranak for subquery X, then the same three for the outer WHERE. datumdokumenta
			   // is datprometa for FAKTURA and FAKTURA_INTERNI_RACUN and datum for every other
			   // type. X sums the PDV rows of dtaksa per document: PDV is their total iznos, A1
			   // the osnovica of T1 and T2, and A2 that of U1 and U2. Reordering the selected
			   // columns changes what ORDER BY 3 sorts on.
			   String que = String.format("SELECT * FROM"+
								"((SELECT a.tip, a.rbroj, CASE " +
								"	WHEN a.tip = '"+TipDokumentConfig.get().KALKULACIJA+"' THEN a.datum "+
								"	WHEN a.tip = '"+TipDokumentConfig.get().TROSAK+"' THEN a.datum "+
								"	WHEN a.tip = '"+TipDokumentConfig.get().RACUN_DOBAVLJACA+"' THEN a.datum "+
								"	WHEN a.tip = '"+TipDokumentConfig.get().ZAPISNIK_OTPREMNICE+"' THEN a.datum "+
								"	WHEN a.tip = '"+TipDokumentConfig.get().FAKTURA+"' THEN a.datprometa "+
								"	WHEN a.tip = '"+TipDokumentConfig.get().FAKTURA_INTERNI_RACUN+"' THEN a.datprometa "+
								"	WHEN a.datprometa is NULL THEN a.datum "+
								"	ELSE a.datum "+
								"END AS datumdokumenta, "+
								"a.rbrkepu AS rbrkepu, "+
								"a.iznos, "+ 
								"a.storno, "+ 
								"a.stornoiznos, "+
								"X.PDV, "+
								"(SELECT b.rabatukupno FROM faktura b WHERE a.iddok = b.iddok), "+
								"(SELECT k.prodvrednost FROM kalkulacija k WHERE k.iddok = a.iddok), "+
								"(SELECT (p.dbl2-p.dbl1) FROM opstidokument p WHERE p.iddok = a.iddok  ), "+ 
								"(SELECT o.iznosbezporeza FROM opstidokument o WHERE o.iddok = a.iddok  ), "+
								"(SELECT (n.novavrednost - n.staravrednost) FROM nivelacija n WHERE n.iddok = a.iddok  ), "+
								"a.vrsta, "+
								"(SELECT c.iznosbezporeza FROM faktura c WHERE a.iddok = c.iddok), "+
								"a.zaduzenje, "+
								"a.razduzenje, "+
								"a.iddok, "+
								"a.ozndokumenta, "+
								"a.sfrkomitent, "+
								"a.opis, "+
								"X.A1,"+
								"X.A2,"+
								"(SELECT  t.iznosbezporeza FROM konsignacija t WHERE t.iddok = a.iddok ), "+
								"a.podtip,"+
								"(SELECT o.dbl7 + o.dbl8 FROM opstidokument o WHERE o.iddok = a.original),"+
								"a.datum, "+
								"(SELECT k.nabavnavrednost FROM kalkulacija k WHERE k.iddok = a.iddok) "+
							"FROM dokument a "+
								"FULL JOIN (SELECT "+
										"	t.iddok AS id, "+
										"	SUM(CASE  "+
										" 		WHEN t.vrsta = 'PDV' THEN t.iznos "+
										" 		ELSE 0 "+
										" 		END) AS PDV, "+
										"	SUM(CASE "+
										" 		WHEN (t.ozntargr='T1' OR t.ozntargr='T2') AND t.vrsta = 'PDV' THEN t.osnovica "+
										" 		ELSE 0 "+
										" 		END) AS A1, "+
										"	SUM(CASE "+ 
										" 		WHEN (t.ozntargr='U1' OR t.ozntargr='U2') AND t.vrsta = 'PDV' THEN t.osnovica "+
										"		ELSE 0  "+
										"		END) AS A2 "+
										"	FROM "+
										"		dokument a, dtaksa t "+
										"	WHERE "+
										"		(a.tip IN (%s) AND a.oznrj = %s AND a.oznogranak = %s) AND a.arhiviran = 1 AND NOT a.rbrdok = -1 "+
										"		AND t.iddok = a.iddok AND t.vrsta = 'PDV' "+
										"	GROUP BY "+
										"		a.iddok, "+
										"		t.iddok)X ON X.ID = A.IDDOK "+
							"WHERE "+
							"(a.tip IN (%s) AND a.oznrj = %s AND a.oznogranak = %s) "+
							"AND a.arhiviran = 1 "+
							"AND NOT a.rbrdok = -1 "+
							"AND ( a.kepu is null or NOT a.kepu = -1)) "+   // izuzimaju se kepu dokumenti oznaceni sa -1
							"ORDER BY #orderBy)Y #datumskoograniecnje ",dokumenta, oznrj, ogranak,
															   dokumenta, oznrj, ogranak,
															   oznrj, ogranak,
															   oznrj, ogranak,
															   oznrj, ogranak,
															   oznrj, ogranak);
				// The date bounds filter the outer alias Y on datumdokumenta, including both ends;
				// java.sql.Date prints as yyyy-mm-dd, which the comparison with the quoted text
				// relies on.
				if(chkDatum.isSelected()){
					que = que.replace("#datumskoograniecnje", "WHERE Y.datumdokumenta >= '"+dateOd.getVal()+"' AND Y.datumdokumenta <= '"+dateDo.getVal()+"'");
				}else
					que = que.replace("#datumskoograniecnje", "");
						
				// The # markers contain no %, so String.format leaves them alone and they are
				// replaced only afterwards.
				que  = que.replace("#orderBy", orderBy);
				
				
				Query q = emUcitavanje.createNativeQuery(que);
				// With this EclipseLink hint the query returns one ScrollableCursor instead of a
				// list, so rows are fetched as the model reads them.
				q.setHint("eclipselink.cursor.scrollable", "True");
				
				return (ScrollableCursor)q.getSingleResult();
			}
			@Override
			protected void done() {
				if(worker != this){
					// A later load has replaced this one, so its rows are not shown.
					try {
						get().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(emUcitavanje.isOpen())
						emUcitavanje.close();
					return;
				}
				// Only the current load unlocks the table, so a stale worker finishing early does
				// not remove the busy overlay.
				layerUI.setLocked(false);
				
				try {
					cursor = get();
					if(chckGenerisiRedne.isSelected()) {
						tableModel = new PzTableModelKep(cursor, ruleK, true);
					}else{
						tableModel = new PzTableModelKep(cursor, ruleK, false);
					}
					
					tblKepu.setModel(tableModel);
					// Widths go to view columns; column 5 is sized after Uplata is hidden, so it
					// refers to the column layout at that point.
					tblKepu.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					tblKepu.getColumnModel().getColumn(0).setPreferredWidth(70);
					tblKepu.getColumnModel().getColumn(1).setPreferredWidth(100);
					tblKepu.getColumnModel().getColumn(2).setPreferredWidth(400);
					tblKepu.getColumnModel().getColumn(3).setPreferredWidth(100);
					tblKepu.getColumnModel().getColumn(4).setPreferredWidth(100);
					tblKepu.hideColumnByName("Uplata");
					tblKepu.getColumnModel().getColumn(5).setPreferredWidth(100);
					
					btnBrisanje.setEnabled(true);
					btnDodavanje.setEnabled(true);
					btnIzmena.setEnabled(true);
					btnStampa.setEnabled(true);
					btnPrikaziDokument.setEnabled(true);
					btnFilter.setEnabled(true);
					btnSkoci.setEnabled(true);
					
					// Totals and document count are recomputed from the newly set model.
					refreshSum();
				} catch (InterruptedException e) {
					// An interrupted wait leaves the previous model and totals on screen.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					// On a failed query the table is emptied, so refreshSum shows zeros and a
					// count of 0 before the error is reported.
					cursor = null;
					tblKepu.setModel(new DefaultTableModel());
					refreshSum();
					PzMysqlExceptionHandler.handle(PzDialogKEPKnjiga.this, e);
				}
				
			}
		};
		
		worker.execute();
		
		// The worker has only been started, so this returns the cursor field as it was before this
		// load, not the new result.
		return cursor;
	}
	
	/**
	 * Reads every model row, so hidden or sorted columns do not matter; each cell in the three
	 * amount columns must be a non-null BigDecimal for add to work. For example, totals of 100, 60
	 * and 40 give 40 in dfMedjuracunica1 and 20 in dfMedjuracunica2.
	 */
	private void refreshSum() {
		BigDecimal zaduzenje = BigDecimal.ZERO;
		BigDecimal razduzenje = BigDecimal.ZERO;
		BigDecimal uplata = BigDecimal.ZERO;
		for(int i=0;i<tblKepu.getModel().getRowCount();i++){
			zaduzenje = zaduzenje.add((BigDecimal)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_ZADUZENJE));
			razduzenje = razduzenje.add((BigDecimal)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_RAZDUZENJE));
			uplata = uplata.add((BigDecimal)tblKepu.getModel().getValueAt(i, PzTableModelKep.FIELD_UPLATA));
		}
		dfZaduzenje.setValue(zaduzenje);
		dfRazduzenje.setValue(razduzenje);
		dfUplata.setValue(uplata);
		
		// The differences are taken from the values read back from the fields, not from the local
		// sums.
		dfMedjuracunica1.setVal(dfZaduzenje.getBigDecimal().subtract(dfRazduzenje.getBigDecimal()));
		dfMedjuracunica2.setVal(dfRazduzenje.getBigDecimal().subtract(dfUplata.getBigDecimal()));
		
		lblbrDok.setText(String.valueOf(tblKepu.getModel().getRowCount()));
	}
	/**
	 * Builds the Jasper report from the rows shown in tblKepu, with firma, radna jedinica and
	 * ogranak as extra entities; a failure in any step is only printed.
	 */
	private void showReport() {
		
		Firma firma = null; String godina = null;
		try {
			firma = PzFirma.getFirma();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Vector<PzEntity> data = new Vector<PzEntity>();
		
		try {
			godina = PzParameter.getParameterValue("TEKUCA_GODINA");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		// The report date is the upper bound when the date filter is on, and today otherwise.
		Date datum = null;
		if(chkDatum.isSelected())
			datum = dateDo.getVal();
		else{
			datum = PzDateUtility.getCurrentDate();
		}
		
		 try {
				data.add(firma);
				((Vector) data).add(radnaJedinica);
				data.add(radnaJedinica.getOgranak());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		 
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		/*--------------------------------------- PARAMETRI ----------------------------------------*/
		 params.put("TEKUCA_GODINA", godina);
		 params.put("datum", datum);
		 // FILTRIRANO is passed only while a type filter is active, so the report can tell a
		 // partial list from the full one.
		 if(filtrirano)
			 params.put("FILTRIRANO", "filtrirano");
		 PzTableDataSource ds = new PzTableDataSource(tblKepu, data);
		 try {
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/kep.jasper",params, "kepu", PzReportManager.REPORT_TYPE_JASPER);
		 } catch (Exception e) {
		 	e.printStackTrace();
		 }
	}
	/* (non-Javadoc)
	 * @see rs.evvinor.swing.PzDialog#thisWindowClosing(java.awt.event.WindowEvent)
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// The cursor is closed before the EntityManager it depends on, the same order used in
		// fillInTheInfo.
		if(cursor != null)
			cursor.close();
		if(em != null)
			em.close();
		
		super.thisWindowClosing(evt);
	}

/**
 * Uses the constructor that builds nothing.
 */
public static Object getGUIBuilderInstance() {
    return new PzDialogKEPKnjiga(Boolean.FALSE);
}
/**
 * Creates an empty dialog with every widget left null; setLocked is guarded for this case.
 */
public PzDialogKEPKnjiga(Boolean initGUI){}



private void onSlikaDokumentaPressed() {
	if(tblKepu.getSelectedRow() == -1){
    	JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.","Info", JOptionPane.INFORMATION_MESSAGE);
        return;
    }
    // The view row is converted to a model index before reading the document id.
    Integer iddok = (Integer)tblKepu.getModel().getValueAt(tblKepu.convertRowIndexToModel(tblKepu.getSelectedRow()), PzTableModelKep.FIELD_IDDOK);
    PzDokument d = null;
	try {
		// A failed find is only printed, and d stays null.
		d = PzEntityManager.find(Dokument.class, iddok);
	} catch (Exception e) {
		e.printStackTrace();
	}
	
	PzReportManager.createAndShowReport(this, d);
}
    /**
     * Created on first use; initGUI calls it once to place the caption.
     */
    private JLabel getJLabel1() {
	if(jLabel1 == null) {
		jLabel1 = new JLabel();
		jLabel1.setName("jLabel1");
		jLabel1.setText("Filter:");
	}
	return jLabel1;
}
    private JLabel getLblFilterIkona() {
	if(lblFilterIkona == null) {
		lblFilterIkona = new JLabel();
		lblFilterIkona.setName("lblFilterIkona");
		// Starts with the icon that onFilterPressed uses for the unfiltered state, matching
		// filtrirano being false.
		lblFilterIkona.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));	
	}
	
	return lblFilterIkona;
}
}

/*
 * Shows the KEPU book of one work unit (radna jedinica) in a table. The user types or picks a
 * unit, and a native SQL query over dokument and its PDV tax lines runs on a SwingWorker. That
 * query returns an EclipseLink scrollable cursor, which backs a PzTableModelKepu whose columns are
 * summed into the totals above the table. Toolbar actions add, edit or delete documents through
 * Dodavanje, PzDokumentManager and PzEntityManager, then reload the unit unless the rule check
 * refuses an edit or delete. ruleK, sviDok and dokTemp are set as soon as a load starts, while
 * cursor, the table model and the data buttons change only in done() of the newest load. A busy
 * overlay locks the table from the start of a load until that point.
 */
package rs.evvinor.analitike.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.LineBorder;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;
import org.jdesktop.jxlayer.JXLayer;

import rs.evvinor.analitike.gui.artikli.izgubljeneVrednosti.IzgubljeneVrednosti;
import rs.evvinor.analitike.gui.kepu.Dodavanje;
import rs.evvinor.analitike.gui.kepu.PzTableModelKepu;
import rs.evvinor.analitike.gui.kepu.RbrKepuSkoci;
import rs.evvinor.analitike.gui.kepu.kontrola.KepuEntry;
import rs.evvinor.analitike.gui.kepu.kontrola.KontrolaKonto;
import rs.evvinor.core.RuleKepu;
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

/**
 * A PzDialog that is also its own ActionListener: the toolbar buttons, chkDatum, btnOsvezi and
 * pzButton1 all register this, and actionPerformed dispatches on the event source. The frame
 * constructor builds the whole GUI; the Boolean constructor builds nothing.
 */
public class PzDialogKepuKnjiga extends PzDialog {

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
	/**
	 * Unit whose KEPU is shown; null until one is chosen, and set to null again when a typed code
	 * is not found.
	 */
	private Radnajedinica radnaJedinica;
	/**
	 * Cursor behind the table currently shown; replaced in done() of the current load and closed
	 * before each new load, when a unit is chosen and when the window closes.
	 */
	private ScrollableCursor cursor;
	private JLabel lblbrDok;
	private JLabel lblbrojdokumenata;
	/**
	 * Entity manager of the latest load, also handed to IzgubljeneVrednosti; fillInTheInfo opens a
	 * fresh one per load and closes the previous one only when no load is running.
	 */
	private EntityManager em;
	/**
	 * Rule rebuilt on every load from the unit and optionTemp; it supplies the KEPU document types
	 * and decides whether edit and delete may touch a document, which is why those buttons stay
	 * disabled until a load has run.
	 */
	private RuleKepu ruleK;
	private JLabel lblPrikazKepu;
	private JLabel lblPrikaz;
	/**
	 * List handed to PzDialogRJ when the unit code field is empty.
	 */
	private List<Radnajedinica> radnejedinice;
	/**
	 * Busy painter over the table panel; locked when a query starts and unlocked in done() of the
	 * load that is still current.
	 */
	private PzBusyPainterUI layerUI;
	private JXLayer<PzPanel> layer;
	/**
	 * Most recently started load; done() compares itself with this field to tell the current load
	 * from a superseded one, so it is reassigned before execute().
	 */
	private SwingWorker<ScrollableCursor, Object> worker;
	/**
	 * Model built in done() from the current cursor and ruleK.
	 */
	private PzTableModelKepu tableModel;
	private PzToolBarIcon btnFilter;
	/**
	 * KEPU display mode passed to RuleKepu; -1 when the KEPU_FORMA parameter cannot be read or is
	 * not one of the three known values.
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
	 * Comma-separated document types actually queried; equal to sviDok unless a filter is active.
	 */
	private String dokTemp;
	/**
	 * All KEPU document types of the current rule as one comma-separated string; split into the
	 * filter choices.
	 */
	private String sviDok;
	/**
	 * True while dokTemp holds a user selection; while false, each load resets dokTemp to the full
	 * list.
	 */
	private boolean filtrirano = false;
    private PzToolBarIcon btnSkoci;
	private PzDateField dateOd;
	private PzDateField dateDo;
    /**
     * ORDER BY text put into the query: the ordinal 3 when serial numbers are generated, rbrkepu
     * otherwise.
     */
    private String orderBy;
    private PzToolBarIcon btnKontrola;
	
	/**
	* Main method to display this dialog
	*/
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread, with a new, never-shown JFrame as
		// its owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogKepuKnjiga inst = new PzDialogKepuKnjiga(frame);
				inst.setVisible(true);
			}
		});
	}
	
   /**
    * Builds every component; the table stays empty and most buttons disabled until a unit is
    * loaded.
    */
   public PzDialogKepuKnjiga(JFrame frame) {
        super(frame);
        initGUI();
    }
   
   /**
    * Lets callers lock or unlock the busy overlay; layerUI is null on an instance made by the
    * Boolean constructor, hence the check.
    */
   public void setLocked(boolean locked) {
	   if(layerUI!=null) {
		   layerUI.setLocked(locked);
	   }
   }

    /**
     * Lays out three areas on the content pane: the toolbar at the south, the unit code, totals
     * and date-range controls at the north, and the table in the centre. Components get names
     * through setName so the resource-map injection at the end can fill in their properties;
     * lblOd, lblDo, btnOsvezi, chckGenerisiRedne and pzButton1 get no text in this code and rely
     * on that injection. Any exception is printed and leaves the dialog partly built.
     */
    private void initGUI() {
        try {
            setTitle("Izbor RJ za \"KEPU\" ili trgovačku knjigu");
            {
                plDugmici = new PzPanel();
                GridBagLayout plDugmiciLayout = new GridBagLayout();
                this.getContentPane().add(plDugmici, BorderLayout.SOUTH);
                // Fixed preferred heights for the south and north panels leave the table the rest
                // of the fixed 1360 by 759 size set at the end.
                plDugmici.setPreferredSize(new Dimension(1012, 94));
                plDugmiciLayout.rowWeights = new double[]{0.1};
                plDugmiciLayout.rowHeights = new int[]{7};
                plDugmiciLayout.columnWeights = new double[]{0.1};
                plDugmiciLayout.columnWidths = new int[]{7};
                plDugmici.setLayout(plDugmiciLayout);
                {
                    toolbar = new JToolBar();
                    plDugmici.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    {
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
                            // The selection-print button is kept out of sight: disabled and
                            // hidden.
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
                        } {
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
                            // Unlike the other data buttons, btnKontrola is not disabled at the
                            // end of initGUI, so it can be pressed before any load, when the table
                            // has no rows and the control list comes out empty.
                            btnKontrola.setShortcut("ctrl+k"); 
                        } 
                    }
                }
            }
            {
                plLabele = new PzPanel();
                GridBagLayout plLabeleLayout = new GridBagLayout();
                this.getContentPane().add(plLabele, BorderLayout.NORTH);
                plLabele.setPreferredSize(new Dimension(1012, 137));
                // Six rows: unit code and name, the three totals, a spacer, the two differences,
                // the date range with refresh and serial option, and a closing spacer; only row 4
                // and column 7 take extra space.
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
                    // The typed text becomes the oznRj part of the lookup key in
                    // loadRadnaJedinica; an empty field means choosing from a list instead.
                    plLabele.add(nfRJ, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    nfRJ.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
                    nfRJ.setPreferredSize(new Dimension(68, 24));
                    nfRJ.addKeyListener(new KeyListener() {
                        public void keyTyped(KeyEvent e) {
                
                        }
                
                        public void keyReleased(KeyEvent e) {
                
                        }
                
                        public void keyPressed(KeyEvent e) {
                            // Enter loads the typed unit, or opens the chooser when the field is empty.
                            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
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
                    // Hidden; lblNazivRadneJedinice occupies the same cell (column 2, row 0) and
                    // spans columns 2 and 3.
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
                }
                {
                    dfRazduzenje = new PzDoubleField();
                    plLabele.add(dfRazduzenje, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    dfRazduzenje.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
                    // The total fields are read-only and not focusable; refreshSum is the code
                    // that writes them.
                    dfRazduzenje.setFocusable(false);
                    dfRazduzenje.setEditable(false);
                    dfRazduzenje.setBackground(new java.awt.Color(174,174,174));
                    dfRazduzenje.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new java.awt.Color(0,0,0),1,false)
                        , null));
                }
                {
                    dfZaduzenje = new PzDoubleField();
                    plLabele.add(dfZaduzenje, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    dfZaduzenje.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,14));
                    dfZaduzenje.setFocusable(false);
                    dfZaduzenje.setEditable(false);
                    dfZaduzenje.setBackground(new java.awt.Color(174,174,174));
                    dfZaduzenje.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new java.awt.Color(0,0,0),1,false)
                        , null));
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
                        BorderFactory.createLineBorder(new java.awt.Color(0,0,0),1,false)
                        , null));
                }
                {
                    dfMedjuracunica1 = new PzDoubleField();
                    // Shows zaduženje minus razduženje, written by refreshSum; lblrazlzaduzrazduz
                    // in column 1 of the same row is its label.
                    plLabele.add(dfMedjuracunica1, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    dfMedjuracunica1.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
                    dfMedjuracunica1.setFocusable(false);
                    dfMedjuracunica1.setEditable(false);
                    dfMedjuracunica1.setBackground(new java.awt.Color(192,192,192));
                    dfMedjuracunica1.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new java.awt.Color(0,0,0),1,false)
                        , null));
                }
                {
                    dateOd = new PzDateField();
                    // The range start defaults to the first day of the current year; dateDo gets
                    // no value here.
                    dateOd.setVal(PzDateUtility.getFirstDayOfCurrentYear());
                    plLabele.add(dateOd, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    dateOd.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
                    dateOd.setBorder(LineBorder.createBlackLineBorder());
                }
                {
                    dfMedjuracunica2 = new PzDoubleField();
                    // Shows razduženje minus uplata, written by refreshSum.
                    plLabele.add(dfMedjuracunica2, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    dfMedjuracunica2.setFont(new java.awt.Font("Tahoma",java.awt.Font.PLAIN,14));
                    dfMedjuracunica2.setFocusable(false);
                    dfMedjuracunica2.setEditable(false);
                    dfMedjuracunica2.setBackground(new java.awt.Color(192,192,192));
                    dfMedjuracunica2.setBorder(BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(new java.awt.Color(0,0,0),1,false)
                        , null));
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
                    lblNazivRadneJedinice.setPreferredSize(new Dimension(316, 27));
                    lblNazivRadneJedinice.setBackground(new java.awt.Color(172,234,175));
                    lblNazivRadneJedinice.setOpaque(true);
                    lblNazivRadneJedinice.setBorder(BorderFactory.createLineBorder(new java.awt.Color(0,0,0),1,false));
                }
                {
                    lblrazlzaduzrazduz = new JLabel();
                    plLabele.add(lblrazlzaduzrazduz, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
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
                    // The caption and the count share column 7, one anchored west and one east;
                    // refreshSum writes the row count into lblbrDok.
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
                    // Set by fillInTheInfo to the KEPU_FORMA display mode; left as it was when the
                    // parameter matches no known mode.
                    plLabele.add(lblPrikaz, new GridBagConstraints(7, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    plLabele.add(getJLabel1(), new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    // Filter state icon: forbidden.png while the full type list is loaded,
                    // check.png while a filter is active.
                    plLabele.add(getLblFilterIkona(), new GridBagConstraints(7, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
                }
                {
                    dateDo = new PzDateField();
                    plLabele.add(dateDo, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
                    dateDo.setBorder(LineBorder.createBlackLineBorder());
                }
                {
                    chkDatum = new PzCheckbox();
                    plLabele.add(chkDatum, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 15, 5, 5), 0, 0));
                    chkDatum.setName("chkDatum");
                    // Toggling only enables or disables the range controls; the range itself is
                    // read by fillInTheInfo at the next load.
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
                    // btnOsvezi and pzButton1 both reload the current radnaJedinica without
                    // reading nfRJ again.
                    btnOsvezi.addActionListener(this);
                }
                {
                    chckGenerisiRedne = new PzCheckbox();
                    // Read when a load runs: ticked means rows ordered by document date and a
                    // table model built with its generate flag on.
                    plLabele.add(chckGenerisiRedne, new GridBagConstraints(7, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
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
                this.getContentPane().add(plTabela, BorderLayout.CENTER);
                plTabelaLayout.rowWeights = new double[] {0.1};
                plTabelaLayout.rowHeights = new int[] {7};
                plTabelaLayout.columnWeights = new double[] {0.1};
                plTabelaLayout.columnWidths = new int[] {7};
                plTabela.setLayout(plTabelaLayout);
                {
                    spKepu = new JScrollPane();
                    // The table scrolls inside spKepu; plTabela itself is wrapped by the JXLayer
                    // further down.
                    plTabela.add(spKepu, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    {
                        tblKepu = new PzTable();
                        spKepu.setViewportView(tblKepu);
                    }
                }
            }
            // Until a unit is loaded the data buttons are disabled and the date range is off;
            // done() of a successful load enables the buttons.
            btnBrisanje.setEnabled(false);
            btnDodavanje.setEnabled(false);
            btnIzmena.setEnabled(false);
            btnStampa.setEnabled(false);
            btnPrikaziDokument.setEnabled(false);
            btnFilter.setEnabled(false);
            btnSkoci.setEnabled(false);
            setDateSelected(false);
            layerUI = new PzBusyPainterUI();
			// The layer wraps plTabela, and adding it to CENTER takes that BorderLayout slot over
			// from plTabela, so the busy painter draws over the table.
			layer = new JXLayer<PzPanel>(plTabela, layerUI);
            getContentPane().add(layer, BorderLayout.CENTER);
            // Injects resource-map values into the named components already on the content pane,
            // so it has to run after every component has been created and added.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
            this.pack();
            // The explicit size replaces the one computed by pack.
            this.setSize(1360, 759);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Routes each action to its handler by comparing the event source with the fields; an action
	 * from any other source is ignored. btnOsvezi and pzButton1 refresh only when a unit is set,
	 * because fillInTheInfo dereferences radnaJedinica.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource().equals(btnBrisanje)) {
			onBrisanjePressed();
		} else if(e.getSource().equals(btnDodavanje)) {
			onDodavanjePressed();
		} else if(e.getSource().equals(btnIzmena)) {
			onIzmenaPressed();
		} else if(e.getSource().equals(btnSelStampa)) {
			onSelStampaPressed();
		} else if(e.getSource().equals(btnStampa)) {
			onStampaPressed();
		} else if(e.getSource().equals(btnPrikaziDokument)) {
			onSlikaDokumentaPressed();
		} else if(e.getSource().equals(nfRJ)) {
			btnOKactionPerformed(e);
		} else if(e.getSource().equals(btnFilter)) {
            onFilterPressed();
        } else if(e.getSource().equals(btnSkoci)) {
            onSkociPressed();
        } else if(e.getSource().equals(chkDatum)) {
            onDateChecked();
        } else if(e.getSource().equals(btnKontrola)) {
        	onKontrolaPressed();
        } else if(e.getSource().equals(btnOsvezi) || e.getSource().equals(pzButton1)) {
        	if(radnaJedinica!=null) {
        		fillInTheInfo();
        	} else {
        		JOptionPane.showMessageDialog(this, "Prvo morate odabrati radnu jedinicu!", "Greška!", JOptionPane.ERROR_MESSAGE);
        	}
        }
	}
	
	/**
	 * Copies every table row into a KepuEntry (document id, date, description, zaduženje,
	 * razduženje) and hands the list and the date range to KontrolaKonto through the session under
	 * KE_LIST, KE_DATOD and KE_DATDO. The dates are passed whatever the state of chkDatum. The
	 * casts need the table to return Integer, Date, String and BigDecimal in those columns.
	 */
	private void onKontrolaPressed() {
		List<KepuEntry> list = new Vector<KepuEntry>();
		KepuEntry ke;
		for(int i=0;i<tblKepu.getRowCount();i++) {
			ke = new KepuEntry();
			ke.setIdDok((Integer)tblKepu.getValueAt(i, PzTableModelKepu.FIELD_IDDOK));
			ke.setDatum((Date)tblKepu.getValueAt(i, PzTableModelKepu.FIELD_DATUM));
			ke.setOpis((String)tblKepu.getValueAt(i, PzTableModelKepu.FIELD_OPIS));
			ke.setZaduzenje((BigDecimal)tblKepu.getValueAt(i, PzTableModelKepu.FIELD_ZADUZENJE));
			ke.setRazduzenje((BigDecimal)tblKepu.getValueAt(i, PzTableModelKepu.FIELD_RAZDUZENJE));
			list.add(ke);
		}
		getSession().putParameter("KE_LIST", list);
		getSession().putParameter("KE_DATOD", dateOd.getVal());
		getSession().putParameter("KE_DATDO", dateDo.getVal());
		showDialog(KontrolaKonto.class);
	}
	
	/**
	 * Mirrors the checkbox onto the range controls; same effect as
	 * setDateSelected(chkDatum.isSelected()).
	 */
	private void onDateChecked() {
		if(chkDatum.isSelected()) {
			setDateSelected(true);
		} else {
			setDateSelected(false);
		}
	}
	
	/**
	 * Enables or disables both date fields, their labels and btnOsvezi together, so the refresh
	 * button works only while a range is on.
	 */
	private void setDateSelected(boolean selected) {
		dateOd.setEnabled(selected);
		lblOd.setEnabled(selected);
		dateDo.setEnabled(selected);
		lblDo.setEnabled(selected);
		btnOsvezi.setEnabled(selected);
	}
	
	/**
	 * Asks RbrKepuSkoci for a serial number and selects the first row whose column 0 text equals
	 * it exactly; a cancelled prompt (null) or no match leaves the selection as it was. For
	 * example, entering 12 selects a row showing "12" but not one showing "012".
	 */
	private void onSkociPressed() {
		String rbr = RbrKepuSkoci.getRbr(this);
		if(rbr!=null) {
			for(int j=0; j<tblKepu.getModel().getRowCount(); j++) {
				if(tblKepu.getStringAt(j, 0).equals(rbr)) {
					tblKepu.changeSelection(j, 0, false, false);
					return;
				}
			}
		} else {
			return;
		}
	}

    /**
     * Opens Dodavanje for a new document of the current unit; a non-null result is archived with
     * arhivirajDokument and a failure goes to PzMysqlExceptionHandler. The unit is reloaded in
     * every case, cancel included, so a new document appears with fresh totals.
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
        loadRadnaJedinica();
    }

    private void onStampaPressed() {
        showReport();
    }

    private void onSelStampaPressed() {
    }

    /**
     * Offers each type from sviDok as a checkbox item and takes the returned selection as the new
     * dokTemp; a null return (cancel) keeps the previous dokTemp and skips the reload. The filter
     * counts as active whenever dokTemp differs from sviDok as a string, so a full selection must
     * come back in the same form as sviDok to show as off. Because filtrirano then stays true,
     * fillInTheInfo keeps dokTemp instead of resetting it.
     */
    private void onFilterPressed() {
        // btnFilter is enabled only in done() of a load, after fillInTheInfo has set sviDok.
        String[] parts = sviDok.split(",");
        Vector<String> items = new Vector<String>();
        for (int i = 0; i < parts.length; i++) {
            items.add(parts[i]);
        }
        String choice = PzDialogChoice.showPzDialogChoice(this, items, "Izbor dokumenata", PzDialogChoice.TYPE_CHECKBOX);
        if (choice != null){
        	dokTemp = choice;
        }
        if(dokTemp.equals(sviDok)) {
        	filtrirano = false;
        	lblFilterIkona.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
        } else {
        	filtrirano = true;
        	lblFilterIkona.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/check.png")));
        }
        if (choice != null){
        	loadRadnaJedinica();
        }
    }

    /**
     * Loads the selected document by its model key and refuses, with a message and no reload, when
     * ruleK says its type cannot be changed here. Otherwise the document goes to Dodavanje for
     * editing and is then written with PzEntityManager.update; the return value of getNewData is
     * not used. Errors go to PzMysqlExceptionHandler and the unit is reloaded afterwards; with no
     * row selected only the reload runs.
     */
    private void onIzmenaPressed() {
    	try
        {
            if(tblKepu.getSelectedRow()!=-1)
            {
                Dokument d = PzEntityManager.find(Dokument.class, ((PzTableModelKepu)tblKepu.getModel()).getKey(tblKepu.getSelectedRow()));
                if(!ruleK.isKepuDocumentChangeable(d.getTip()))
                {
                    JOptionPane.showMessageDialog(this, "Dokument ima analiticke podatke i ne moze biti menjak kroz kepu knjigu.\n Kroz Kepu mozete menjati dokumente koji su uneti kroz Kepu.","Greska",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                Dodavanje.getNewData(this, radnaJedinica, d);
                PzEntityManager.update(d);
            }
        } catch (Exception e1) {
            PzMysqlExceptionHandler.handle(this,e1);
        }
        loadRadnaJedinica();
    }

    /**
     * Same checks as editing: the selected document is loaded and its type must pass
     * ruleK.isKepuDocumentChangeable. A refused type returns before the reload, while no
     * selection, an error or a No answer still end with a reload.
     */
    private void onBrisanjePressed() {
    	Dokument d = null;
        try {
            if(tblKepu.getSelectedRow()!=-1) {
                d = PzEntityManager.find(Dokument.class, ((PzTableModelKepu)tblKepu.getModel()).getKey(tblKepu.getSelectedRow()));
                if(!ruleK.isKepuDocumentChangeable(d.getTip()))
                {
                    JOptionPane.showMessageDialog(this, "Dokument ima analiticke podatke i ne moze biti brisan kroz kepu knjigu.\n Kroz Kepu mozete brisati ili menjati dokumente koji su uneti kroz Kepu.","Greska",JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Deletion needs an explicit Yes; No or closing the prompt gives a different code
                // and skips it.
                int retCode = JOptionPane.showConfirmDialog(this, "Potvrdite brisanje sa 'yes'","Brisanje",JOptionPane.YES_NO_OPTION);
                if(retCode==JOptionPane.YES_OPTION) {
                    PzDokumentManager.getInstance().deleteDokument(d, null);
                }
            }
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
        loadRadnaJedinica();
    }

    private void btnOKactionPerformed(ActionEvent evt) {
        loadRadnaJedinica();
    }

    /**
     * Resolves the unit to show and starts a load. An empty code field opens PzDialogRJ, writes
     * the chosen unit's code and full name to the screen and enables the main buttons at once. A
     * typed code is looked up in a short-lived entity manager that is closed in finally. Either
     * path ends in fillInTheInfo.
     */
    private void loadRadnaJedinica() {
        if(nfRJ.getText().equals("")) {
            radnaJedinica = PzDialogRJ.getRj(this,radnejedinice);
            nfRJ.setText(radnaJedinica.getId().getOznRj());
            lblNazivRadneJedinice.setText(radnaJedinica.getPunNaziv());
            if(cursor!=null) {
                cursor.close();
            }
            fillInTheInfo();
            btnBrisanje.setEnabled(true);
            btnDodavanje.setEnabled(true);
            btnIzmena.setEnabled(true);
            btnStampa.setEnabled(true);
            btnPrikaziDokument.setEnabled(true);
        } else {
            EntityManager lookupEm = PzEntityManager.getEm();
            RadnajedinicaPK pk = new RadnajedinicaPK();
            pk.setOznRj(nfRJ.getText());
            // Only branch "1" is looked up, so a unit with the same code under another branch
            // cannot be reached by typing its code.
            pk.setOznOgranak("1");
            try {
                radnaJedinica = lookupEm.find(Radnajedinica.class, pk);
            } finally {
                lookupEm.close();
            }
            
            // radnaJedinica has already been overwritten with null here, so after an unknown code
            // the refresh buttons report that no unit is chosen until a valid one loads; the table
            // keeps its previous rows.
            if (radnaJedinica==null){
        		  PzSwingUtility.showErrorMessage(this, "Oznaka radne jedinice nije pronadjena medju dozvoljenim oznakama. Ukoliko niste sigurni, obrisite sadržaj polja i pritisnite enter.");
        		  return;
        	  }
            lblNazivRadneJedinice.setText(radnaJedinica.getPunNaziv());
            if(cursor!=null) {
                cursor.close();
            }
            fillInTheInfo();
        }
    }
    
    /**
     * Starts an asynchronous load of the current unit's KEPU rows. On the event thread it maps
     * KEPU_FORMA to optionTemp and lblPrikaz, rebuilds ruleK and the type lists and picks the
     * ordering. It then copies every query input into final locals, so the background thread reads
     * no Swing component. The returned value is the cursor field as it stands when the worker
     * starts, not the new result, which only arrives in done().
     */
    private ScrollableCursor fillInTheInfo() {
    	// The previous load's cursor and entity manager are closed before a new manager is opened,
    	// so only the latest load holds an open pair. The manager of a load still running is left
    	// to that load to close.
    	if(cursor!=null) {
	    	cursor.close();	
    	}
    	if(em!=null && (worker == null || worker.isDone())) {
			em.close();
    	};
	    em = PzEntityManager.getEm();
	    optionTemp = -1;
	    String option = "";
		try {
			// An exception from the lookup leaves option empty, which matches no mode.
			option = PzParameter.getParameterValue("KEPU_FORMA");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Maps the configured form to a RuleKepu constant, e.g. "raz_bez_pdv_rabat" gives
		// RAZDUZENJE_BEZ_PDV_RABAT; any other value keeps -1.
		if(option.equals("raz_bez_pdv")) {
			optionTemp = RuleKepu.RAZDUZENJE_BEZ_PDV;
			lblPrikaz.setText("Razduzenje bez poreza");
		} else if(option.equals("raz_bez_pdv_rabat")) {
			optionTemp = RuleKepu.RAZDUZENJE_BEZ_PDV_RABAT;
			lblPrikaz.setText("Razduzenje bez poreza i rabata");
		} else if(option.equals("raz_sa_pdv_rabat")) {
			optionTemp = RuleKepu.RAZDUZENJE_SA_PDV_RABAT;
			lblPrikaz.setText("Razduzenje sa porezom i rabatom");
		}
    	
    	ruleK = new RuleKepu(radnaJedinica, optionTemp);
	    sviDok = ruleK.getKepuDocumentTypes();
	    // Without an active filter the query covers every type the new rule returns; with one, the
	    // earlier selection is kept even if the rule's list changed.
	    if(!filtrirano) {
	    	dokTemp = sviDok;
	    }
	    String dokumenta = dokTemp;
	    // Unit code and branch become query parameters ?1 and ?2.
	    String oznrj = radnaJedinica.getId().getOznRj();
	    String ogranak = radnaJedinica.getId().getOznOgranak();
	    
	    // "3" is an ordinal: the third column of the inner select, datumdokumenta, so generated
	    // serial numbers follow the document date; otherwise rows follow the stored rbrkepu.
	    if(chckGenerisiRedne.isSelected()) {
	    	orderBy = "3";
	    } else {
	    	orderBy = "rbrkepu";
	    }
	    
	    // The overlay stays locked until done() of the load that is still current; a superseded
	    // load returns before unlocking and leaves that to the newest one.
	    layerUI.setLocked(true);
	    // Snapshots taken on the event thread; the worker reads only these, so later changes to
	    // the fields or controls do not affect a load already running.
	    final EntityManager upitEm = em;
	    final String redosled = orderBy;
	    final boolean datumskiOgr = chkDatum.isSelected();
	    final Date datOd = dateOd.getVal();
	    final Date datDo = dateDo.getVal();
	    worker = new SwingWorker<ScrollableCursor, Object>() {			
			@Override
	        protected ScrollableCursor doInBackground() throws Exception {
	            // Inner select Y reads each dokument row with a computed datumdokumenta: a.datum
	            // for the KALKULACIJA, TROSAK, RACUN_DOBAVLJACA and ZAPISNIK_OTPREMNICE types,
	            // otherwise a.datprometa, falling back to a.datum when that is null. X sums, per
	            // document, the PDV amounts (PDV) and the PDV bases of tariff groups T1/T2 (A1)
	            // and U1/U2 (A2). The outer WHERE tests only columns of a, so documents without
	            // PDV lines still appear, with null PDV, A1 and A2. Rows must be archived, have
	            // rbrdok other than -1 and kepu null or not -1.
	            String que = String.format(
	            		"SELECT * FROM("+
	            		"(SELECT a.tip, a.rbroj, " +
	            		"CASE " +
	            		"\t\tWHEN a.tip = '"+TipDokumentConfig.get().KALKULACIJA+"' THEN a.datum " +
	            		"\t\tWHEN a.tip = '"+TipDokumentConfig.get().TROSAK+"' THEN a.datum " +
	            		"\t\tWHEN a.tip = '"+TipDokumentConfig.get().RACUN_DOBAVLJACA+"' THEN a.datum " +
	            		"\t\tWHEN a.tip = '"+TipDokumentConfig.get().ZAPISNIK_OTPREMNICE+"' THEN a.datum " +
	            		"\t\tWHEN a.datprometa is NULL THEN a.datum " +
	            		"\t\tELSE a.datprometa " +
	            		"\tEND AS datumdokumenta, " +
	                  "a.rbrkepu AS rbrkepu, " +
	                  "a.iznos, " +
	                  "a.storno, " +
	                  "a.stornoiznos, " +
	                  "X.PDV, " +
	                  "(SELECT b.rabatukupno FROM faktura b WHERE a.iddok = b.iddok), "+
	                  "(SELECT k.prodvrednost FROM kalkulacija k WHERE k.iddok = a.iddok), "+
	                  "(SELECT (p.dbl2-p.dbl1) FROM opstidokument p WHERE p.iddok = a.iddok  ), "+
	                  "(SELECT o.iznosbezporeza FROM opstidokument o WHERE o.iddok = a.iddok  ), "+
	                  "(SELECT (n.novavrednost - n.staravrednost) FROM nivelacija n WHERE n.iddok = a.iddok  ), "+
	                  "a.vrsta, " +
	                  "(SELECT c.iznosbezporeza FROM faktura c WHERE a.iddok = c.iddok), "+
	                  "a.zaduzenje, " +
	                  "a.razduzenje, " +
	                  "a.iddok, " +
	                  "a.ozndokumenta, " +
	                  "a.sfrkomitent, " +
	                  "a.opis, " +
	                  "X.A1,"+
	                  "X.A2,"+
	                  "(SELECT  t.iznosbezporeza FROM konsignacija t WHERE t.iddok = a.iddok ), "+
	                  "a.podtip,"+
	                  "(SELECT o.dbl7 + o.dbl8 FROM opstidokument o WHERE o.iddok = a.original)," +
	                  "a.datum, " +
	                  "(SELECT k.nabavnavrednost FROM kalkulacija k WHERE k.iddok = a.iddok) " +
	                  "FROM dokument a " +
	                  "FULL JOIN (SELECT" +
	                  "\t\t\t\tt.iddok AS id, " +
	                  "\t\t\t\tSUM(CASE  " +
	                  " \t\t\t\t\tWHEN t.vrsta = 'PDV' THEN t.iznos " +
	                  " \t\t\t\t\tELSE 0 " +
	                  " \t\t\t\t\tEND) AS PDV, " +
	                  "\t\t\t\tSUM(CASE " +
	                  " \t\t\t\t\tWHEN (t.ozntargr='T1' OR t.ozntargr='T2') AND t.vrsta = 'PDV' THEN t.osnovica " +
	                  " \t\t\t\t\tELSE 0 " +
	                  " \t\t\t\t\tEND) AS A1, " +
	                  "\t\t\t\tSUM(CASE " +
	                  " \t\t\t\t\tWHEN (t.ozntargr='U1' OR t.ozntargr='U2') AND t.vrsta = 'PDV' THEN t.osnovica " +
	                  "\t\t\t\t\tELSE 0  " +
	                  "\t\t\t\t\tEND) AS A2 " +
	                  "\t\t\tFROM " +
	                  "\t\t\t\tdokument a, dtaksa t " +
	                  "\t\t\tWHERE " +
	                  "\t\t\t\t(a.tip IN (%s) AND a.oznrj = ?1 AND a.oznogranak = ?2) AND a.arhiviran = 1 AND NOT a.rbrdok = -1 " +
	                  "\t\t\t\tAND t.iddok = a.iddok AND t.vrsta = 'PDV' " +
	                  "\t\t\tGROUP BY " +
	                  "\t\t\t\ta.iddok, " +
	                  "\t\t\t\tt.iddok)X ON X.ID = A.IDDOK " +
	                  "WHERE " +
	                  "(a.tip IN (%s) AND a.oznrj = ?1 AND a.oznogranak = ?2) " +
	                  "AND a.arhiviran = 1 " +
	                  "AND NOT a.rbrdok = -1 " +
	                  "AND ( a.kepu is null or NOT a.kepu = -1)) " +
	                  "ORDER BY #orderBy)Y #datumskoograniecnje "
	            		,dokumenta, dokumenta);
	            		// String.format puts the type list into both IN clauses as is, so dokTemp
	            		// must already be in the form an SQL IN list takes. With a date range, the
	            		// outer query keeps rows whose datumdokumenta lies between ?3 and ?4, both
	            		// ends inclusive; without one the marker is removed and Y has no WHERE.
	            		boolean datumski = datumskiOgr;
	            		if(datumski) {
	            			que = que.replace("#datumskoograniecnje", "WHERE Y.datumdokumenta >= ?3 AND Y.datumdokumenta <= ?4");
	            		} else {
	            			que = que.replace("#datumskoograniecnje", "");
	            		}
	            		// ORDER BY takes column text here, so it is spliced in rather than bound;
	            		// orderBy is only ever "3" or "rbrkepu".
	            		que = que.replace("#orderBy", redosled);
	                  Query q = upitEm.createNativeQuery(que);
	                  q.setParameter(1, oznrj);
	                  q.setParameter(2, ogranak);
	                  // ?3 and ?4 are bound only when the range marker was replaced by the clause
	                  // that uses them.
	                  if(datumski) {
	                	  q.setParameter(3, datOd);
	                	  q.setParameter(4, datDo);
	                  }
	                  // With the EclipseLink scrollable-cursor hint, getSingleResult returns a
	                  // ScrollableCursor instead of a result list, and that cursor is closed later
	                  // by done(), the next load or the window closing.
	                  q.setHint("eclipselink.cursor.scrollable", "True");
	                  return (ScrollableCursor) q.getSingleResult();
	        }
			// Runs on the event thread, so it can compare and update worker, cursor and the table
			// without extra locking.
			@Override
			protected void done() {
				// A load replaced by a newer one only closes its own cursor and entity manager.
				if(worker != this) {
					try {
						get().close();
					} catch (Exception e) {
					}
					// A superseded load's manager may already be closed, because fillInTheInfo
					// closes em once isDone() is true, which can happen before this method runs.
					if(upitEm.isOpen())
						upitEm.close();
					return;
				}
				// For the current load, unlocking comes first, so the overlay is released even
				// when get() throws.
				layerUI.setLocked(false);
				try {
					// A failed query surfaces here as ExecutionException and is only printed; the
					// table keeps its previous model and the buttons keep their state.
					cursor = get();
					// The generate flag follows chckGenerisiRedne as it stands when the load
					// finishes.
					if(chckGenerisiRedne.isSelected()) {
						tableModel = new PzTableModelKepu(cursor, ruleK, true);
					} else {
						tableModel = new PzTableModelKepu(cursor, ruleK, false);
					}
				    // Widths are set by index after each model change, since setModel rebuilds the
				    // columns by default; the model needs at least seven columns.
				    tblKepu.setModel(tableModel);
				    tblKepu.setAutoResizeMode(PzTable.AUTO_RESIZE_OFF);
				    tblKepu.getColumnModel().getColumn(0).setPreferredWidth(70);
				    tblKepu.getColumnModel().getColumn(1).setPreferredWidth(100);
				    tblKepu.getColumnModel().getColumn(2).setPreferredWidth(400);
				    tblKepu.getColumnModel().getColumn(3).setPreferredWidth(100);
				    tblKepu.getColumnModel().getColumn(4).setPreferredWidth(100);
				    tblKepu.getColumnModel().getColumn(5).setPreferredWidth(100);
				    tblKepu.getColumnModel().getColumn(6).setPreferredWidth(100);
				    
				    // Every data button is enabled after a successful load, including btnFilter
				    // and btnSkoci, which loadRadnaJedinica does not enable.
				    btnBrisanje.setEnabled(true);
				    btnDodavanje.setEnabled(true);
				    btnIzmena.setEnabled(true);
				    btnStampa.setEnabled(true);
				    btnPrikaziDokument.setEnabled(true);
				    btnFilter.setEnabled(true);
				    btnSkoci.setEnabled(true);
				    refreshSum();
				    try {
				    	// em here is still this load's manager, because worker == this means no
				    	// newer load has replaced it; exceptions from IzgubljeneVrednosti are
				    	// printed and do not undo the load.
				    	new IzgubljeneVrednosti(radnaJedinica,em);
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
	    };
	    worker.execute();
	    // Callers in this class ignore this value.
	    return cursor;
    }

    /**
     * Adds up the zaduženje, razduženje and uplata columns over all model rows and shows the sums
     * and two differences. Each value must be a non-null BigDecimal, or add throws. The
     * differences are read back from the fields: totals 1000, 600 and 450 give 1000 - 600 = 400 in
     * dfMedjuracunica1 and 600 - 450 = 150 in dfMedjuracunica2. lblbrDok gets the row count.
     */
    private void refreshSum() {
    	BigDecimal zaduzenje = BigDecimal.ZERO;
    	BigDecimal razduzenje = BigDecimal.ZERO;
    	BigDecimal uplata = BigDecimal.ZERO;
        for(int i = 0; i<tblKepu.getModel().getRowCount(); i++) {
        	zaduzenje = zaduzenje.add((BigDecimal) tblKepu.getModel().getValueAt(i, PzTableModelKepu.FIELD_ZADUZENJE));
        	razduzenje = razduzenje.add((BigDecimal) tblKepu.getModel().getValueAt(i, PzTableModelKepu.FIELD_RAZDUZENJE));
        	uplata = uplata.add((BigDecimal) tblKepu.getModel().getValueAt(i, PzTableModelKepu.FIELD_UPLATA));
        }
        dfZaduzenje.setValue(zaduzenje);
        dfRazduzenje.setValue(razduzenje);
        dfUplata.setValue(uplata);
        dfMedjuracunica1.setVal(dfZaduzenje.getBigDecimal().subtract(dfRazduzenje.getBigDecimal()));
        dfMedjuracunica2.setVal(dfRazduzenje.getBigDecimal().subtract(dfUplata.getBigDecimal()));
        lblbrDok.setText(String.valueOf(tblKepu.getModel().getRowCount()));
    }

    /**
     * Fills the kepu Jasper report from the table rows through PzTableDataSource, with the firm,
     * the unit and its branch as extra entities. A failed firm or year lookup is printed and
     * passes null on. The report date is dateDo when a range is on and today otherwise.
     */
    private void showReport() {
        Firma firma = null;
        String godina = null;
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
        Date datum = null;
        if(chkDatum.isSelected()) {
        	datum = dateDo.getVal();
        } else {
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
        params.put("TEKUCA_GODINA", godina);
        params.put("datum", datum);
        // FILTRIRANO is put only when the loaded types differ from the full type list.
        if(!dokTemp.equals(sviDok)) {
        	params.put("FILTRIRANO", "filtrirano");
        }
        
        PzTableDataSource ds = new PzTableDataSource(tblKepu, data);
        try {
            // The compiled report is loaded from this classpath location; any failure is printed
            // only.
            PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/kepu.jasper", params, "kepu", PzReportManager.REPORT_TYPE_JASPER);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Releases the cursor and entity manager of the latest load, then lets PzDialog handle the
     * close.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
        if (cursor != null) {
            cursor.close();
        }
        if (em != null) {
            em.close();
        }
        super.thisWindowClosing(evt);
    }
    
    /**
     * Returns an instance made by the Boolean constructor, which skips initGUI, so none of its
     * components exist.
     */
    public static Object getGUIBuilderInstance() {
		return new PzDialogKepuKnjiga(Boolean.FALSE);
	}
    
    /**
     * Implicitly calls PzDialog's no-argument constructor and skips initGUI, leaving every
     * component field null.
     */
    public PzDialogKepuKnjiga(Boolean initGUI) {
		
	}

    /**
     * Converts the selected view row to a model row before reading FIELD_IDDOK, so the id belongs
     * to the row the user sees even when the view is sorted. A lookup error is printed and null is
     * passed on to createAndShowReport.
     */
    private void onSlikaDokumentaPressed() {
        if(tblKepu.getSelectedRow()==-1) {
            JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
        } else {
            Integer iddok = (Integer) tblKepu.getModel().getValueAt(tblKepu.convertRowIndexToModel(tblKepu.getSelectedRow()), PzTableModelKepu.FIELD_IDDOK);
            PzDokument d = null;
            try {
                d = PzEntityManager.find(Dokument.class,iddok);
            } catch (Exception e) {
                e.printStackTrace();
            }
            PzReportManager.createAndShowReport(this, d);
        }
    }
    
    /**
     * Created on first call; initGUI calls it once to place the caption in front of the filter
     * icon.
     */
    private JLabel getJLabel1() {
		if(jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setName("jLabel1");
			jLabel1.setText("Filter:");
		}
		return jLabel1;
	}
    
    /**
     * Created on first call with forbidden.png, the icon onFilterPressed uses for no filter, so
     * the label starts out matching filtrirano being false.
     */
    private JLabel getLblFilterIkona() {
		if(lblFilterIkona == null) {
			lblFilterIkona = new JLabel();
			lblFilterIkona.setName("lblFilterIkona");
			lblFilterIkona.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/forbidden.png")));
		}
		return lblFilterIkona;
	}

}

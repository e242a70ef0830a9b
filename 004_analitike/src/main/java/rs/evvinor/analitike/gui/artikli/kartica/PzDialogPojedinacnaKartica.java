/*
 * Builds and shows a dialog that lists the document lines of one article in one work unit, with
 * opening balance, inflow and outflow totals, the resulting balance and price fields above the
 * list. A caller first fixes the work unit, the article and the card type, either interactively
 * through shouldBeShown or directly through the static showKarticaArtikla, and only then runs
 * fillInTheInfo. fillInTheInfo reads the stock row, runs a native query whose rows arrive through
 * an EclipseLink scrollable cursor, wraps them in a fresh table model and sums the inflow and
 * outflow columns. The cursor is kept in a field shared with the window-closing handler. The
 * toolbar actions all work from the currently selected table row or from the totals computed by
 * the last fill.
 */
package rs.evvinor.analitike.gui.artikli.kartica;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.PzFinansijeManager;
import rs.evvinor.analitike.gui.artikli.IzborArtiklaSaKolicinama;
import rs.evvinor.analitike.gui.artikli.izgubljeneVrednosti.IzgubljeneVrednosti;
import rs.evvinor.analitike.gui.komitenti.PzDialogKarticaKomitenata;
import rs.evvinor.analitike.tableModels.PzTableModelKarticaArtikla;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.gui.artikli.Upit;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;

public class PzDialogPojedinacnaKartica extends PzDialog { 
	private static final long serialVersionUID = 1L;
	private PzPanel panel;
	private PzToolBarIcon icnUpitUNalog;
	private PzToolBarIcon icnKarticaKomitenta;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private PzDoubleField pzDoubleKolicinaIzlaza;
	private PzDoubleField pzDoubleKolicinaUlaza;
	private PzDoubleField pzDoublePrometCena;
	private PzDoubleField pzDoubleSize;
	private JLabel lblProsecna;
	private PzDoubleField doubleProsecnaNabavna;
	private JLabel lblIzgubljene;
	private PzDoubleField doubleIzgubljene;
	private PzPanel pzPanel5;
	private JScrollPane jScrollPane1;
	private JPanel pzPanel1;
	private JLabel jLabel8;
	private JLabel jLabelOgr;
	private JLabel lblArtikal;
	private JLabel jLabel9;
	private JPanel jPanel2;
	private JLabel jLabelOgranak;
	private PzDoubleField pzDoubleIzgubljeneVrednosti;
	private JLabel jLabel7;
	private PzToolBarIcon icnOdustajanje;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnUpitURj;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JPanel jPanel1;
	private PzDoubleField pzDoubleCena;
	private PzDoubleField pzDoubleKolicina;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JPanel panelPocetnoStanje;
	private PzToolBarIcon icnSlikaDokumenta;
	private JToolBar toolbar;
	private JLabel jLabelSailiBezOtpremnica;
	private JLabel jLabelRj;
	/**
	 * Work unit whose documents are listed; it must be set before fillInTheInfo, which reads its
	 * id, type, branch and name.
	 */
	private Radnajedinica rj;
	/**
	 * Article being shown; fillInTheInfo reads its code and name and the report and work-unit
	 * query reuse it.
	 */
	private Artikal artikal;
	/**
	 * Values from the stock row and the summed rows; fillInTheInfo resets all of them to zero at
	 * its start so each fill accumulates only its own query's rows.
	 */
	private double pocetnoKolicina;
	private double pocetnoCena;
	private double kolicinaUlaza;
	private double kolicinaIzlaza;
	private double stanje;
	private double cena;
	private double prosNabCena;
	private PzScrollableTable table;
	/**
	 * Cursor over the current query result; a new fill closes the previous one before replacing
	 * it, and thisWindowClosing closes the last one.
	 */
	private ScrollableCursor cursor;
	/**
	 * Net movement of the listed rows, inflow total minus outflow total, without the opening
	 * quantity.
	 */
	private double trenutnoStanje;
	/**
	 * Lost value of the article in the work unit; starts at zero and keeps its earlier value when
	 * the fetch in fillInTheInfo fails.
	 */
	private BigDecimal izgubljeneVrednosti = BigDecimal.ZERO;
	/**
	 * Either "PRODAJNA" or "PROSECNA_NABAVNA"; it selects which bottom fields are visible, the
	 * rule and table model used for the rows, and the report template.
	 */
	private String tipKartice = "PRODAJNA";

	private PzPanel mainPanel;

	/**
	 * Closed in thisWindowClosing when set and open; the entity managers used for filling are
	 * locals or parameters, not this field.
	 */
	private EntityManager em;
	
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				Artikal art = new Artikal();
				art.setSfrProizvod("47002");
				Radnajedinica rj = new Radnajedinica();
				RadnajedinicaPK id = new RadnajedinicaPK();
				id.setOznOgranak("1");
				id.setOznRj("0");
				rj.setId(id);
			}
		});
	}

	/**
	 * Both parent-based constructors build the full component tree through initGUI, which
	 * fillInTheInfo needs because it writes straight into those components.
	 */
	public PzDialogPojedinacnaKartica(JFrame frame) {
		super(frame);
		initGUI();
	}
	public PzDialogPojedinacnaKartica(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Any exception here is only printed, which can leave the dialog partly built; fillInTheInfo
	 * would then fail on the components that were not created.
	 */
	private void initGUI() {
		try {
			
			mainPanel = new PzPanel();
			mainPanel.setPaintGradient(true);
			AnchorLayout thisLayout = new AnchorLayout();
			getContentPane().add(mainPanel);
			mainPanel.setLayout(thisLayout);
			this.setTitle("Analiticka kartica artikla");
			this.setPreferredSize(new java.awt.Dimension(1053, 800));
			{
				panel = new PzPanel();
				panel.setOpaque(false);
				BorderLayout panelLayout = new BorderLayout();
				mainPanel.add(panel, new AnchorConstraint(0, 1000, 1003, 0, 1, 1, 1, 1));
				// The scroll pane getter also creates the placeholder table; fillInTheInfo later
				// puts a new table into this scroll pane's viewport.
				mainPanel.add(getJScrollPane1(), //
								new AnchorConstraint(244, 995, 5, 5, 2, 1, 2, 2));
				// getPzPanel1 builds the article, opening-balance, movement and bottom summary
				// panels, including lblProsecna, doubleProsecnaNabavna, lblIzgubljene and
				// doubleIzgubljene, which fillInTheInfo toggles without null checks.
				mainPanel.add(getPzPanel1(), new AnchorConstraint(108, 1000, 332, 0, 2, 1, 0, 1));
				panel.setTransferFocusOnEnter(true);
				panel.setPreferredSize(new Dimension(1045, 768));
				panel.setLayout(panelLayout);
				panel.setOpaque(false);
				{
					jLabelSailiBezOtpremnica = new JLabel();
					// Placed in the north region, which the toolbar added below takes over; the
					// label is also made invisible.
					panel.add(jLabelSailiBezOtpremnica, "North");
					jLabelSailiBezOtpremnica
							.setText("Sa Ili Bez prikaza izlaznih otpremnica ");
					jLabelSailiBezOtpremnica.setBounds(621, 542, 217, 14);
					jLabelSailiBezOtpremnica.setBackground(new java.awt.Color(
							192, 192, 192));
					jLabelSailiBezOtpremnica.setVisible(false);
				}
				{
					// Both components go to the south region, and BorderLayout keeps only the last
					// component added to a region; both are hidden further down.
					panel.add(getJLabel7(), BorderLayout.SOUTH);
					panel.add(getPzDoubleIzgubljeneVrednosti(), BorderLayout.SOUTH);
				}
				
				{
					// Every icon registers this dialog as its action listener, so clicks arrive in
					// actionPerformed and are told apart by action command.
					toolbar = new JToolBar();
					toolbar.setOpaque(false);
					panel.add(toolbar, BorderLayout.NORTH);
					AnchorLayout toolbarLayout = new AnchorLayout();
					toolbar.setLayout(toolbarLayout);
					toolbar.setPreferredSize(new java.awt.Dimension(1045, 105));
					{
						icnSlikaDokumenta = new PzToolBarIcon();
						toolbar.add(icnSlikaDokumenta, new AnchorConstraint(4, 97, 985, 7, 1, 1, 1, 1));
						toolbar.add(getIcnKarticaKomitenta(), //
										new AnchorConstraint(4, 183, 985, 92, 1, 1, 1, 1));
						toolbar.add(getIcnUpitUNalog(), new AnchorConstraint(14, 277, 985, 188, 1, 1, 1, 1));
						toolbar.add(getIcnUpitURj(), new AnchorConstraint(23, 346, 985, 281, 1, 1, 1, 1));
						toolbar.add(getIcnStampa(), new AnchorConstraint(33, 424, 985, 357, 1, 1, 1, 1));
						icnSlikaDokumenta.setText("Slika|dokumenta|(F2)");
						icnSlikaDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document.png")));
						icnSlikaDokumenta.setActionCommand("slikadokumenta");
						icnSlikaDokumenta.addActionListener(this);
						icnSlikaDokumenta.setShortcut("F2");
						icnSlikaDokumenta.setPreferredSize(new java.awt.Dimension(94, 103));
					}
				}
				// These two stay hidden; the lost value is written only to doubleIzgubljene in the
				// bottom summary panel.
				jLabel7.setVisible(false);
				pzDoubleIzgubljeneVrednosti.setVisible(false);
			}
		
			// pack applies the preferred size set above; the minimum size set afterwards limits
			// how far the user can shrink the dialog.
			pack();
			this.setMinimumSize(new java.awt.Dimension(1014, 650));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dispatches toolbar clicks by action command string; a command with no branch does nothing,
	 * and any exception from a handler goes to PzMysqlExceptionHandler instead of propagating.
	 */
	public void actionPerformed(ActionEvent e) {
		try { 
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if (actionCommand.equals("slikadokumenta")){
				onSlikaDokumentaPressed();	
			} else if (actionCommand.equals("karticakomitenta")){
				onKarticaKomitentaPressed();
			} else if (actionCommand.equals("upitunalog")){
				onUpitUNalogPressed();
			} else if (actionCommand.equals("upiturj")){
				onUpitURjPressed();
			} else if (actionCommand.equals("stampa")){
				onStampaPressed();
			} 
		} catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	
	/**
	 * Returns an instance from the Boolean constructor, which skips initGUI, so no components
	 * exist on it and fillInTheInfo must not run on it.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogPojedinacnaKartica(Boolean.FALSE);
	}

	public PzDialogPojedinacnaKartica(Boolean b) {
		//Ovo nam treba iskljucivo za WindowBuilder	
	}
	
	/**
	 * Two-row grid with captions in column 0 and the read-only opening quantity and price in
	 * column 1.
	 */
	private JPanel getPanelPocetnoStanje() {
		if(panelPocetnoStanje == null) {
			panelPocetnoStanje = new JPanel();
			panelPocetnoStanje.setOpaque(false);
			GridBagLayout panelPocetnoStanjeLayout = new GridBagLayout();
			panelPocetnoStanjeLayout.rowWeights = new double[] {0.0, 0.1};
			panelPocetnoStanjeLayout.rowHeights = new int[] {29, 7};
			panelPocetnoStanjeLayout.columnWeights = new double[] {0.0, 0.0, 0.0};
			panelPocetnoStanjeLayout.columnWidths = new int[] {107, 134, 10};
			panelPocetnoStanje.setLayout(panelPocetnoStanjeLayout);
			panelPocetnoStanje.setOpaque(false);
			panelPocetnoStanje.setBorder(BorderFactory.createTitledBorder(null, "Početno Stanje", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
			panelPocetnoStanje.setPreferredSize(new java.awt.Dimension(280, 88));
			panelPocetnoStanje.setFocusable(false);
			panelPocetnoStanje.add(getJLabel1(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panelPocetnoStanje.add(getJLabel2(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panelPocetnoStanje.add(getPzDoubleKolicina(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			panelPocetnoStanje.add(getPzDoubleCena(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		return panelPocetnoStanje;
	}
	
	private JLabel getJLabel1() {
		if(jLabel1 == null) {
			jLabel1 = new JLabel();
			jLabel1.setText("Količina");
			jLabel1.setFocusable(false);
		}
		return jLabel1;
	}
	
	private JLabel getJLabel2() {
		if(jLabel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Cena");
			jLabel2.setFocusable(false);
		}
		return jLabel2;
	}
	
	/**
	 * Read-only, unfocusable display field with the shared green background; fillInTheInfo writes
	 * it with setVal, the user never edits it.
	 */
	private PzDoubleField getPzDoubleKolicina() {
		if(pzDoubleKolicina == null) {
			pzDoubleKolicina = new PzDoubleField();
			pzDoubleKolicina.setOpaque(true);
			pzDoubleKolicina.setEditable(false);
			pzDoubleKolicina.setEnabled(true);
			pzDoubleKolicina.setBackground(new java.awt.Color(157,226,150));
			pzDoubleKolicina.setFocusable(false);
			pzDoubleKolicina.setName("pzDoubleKolicina");
		}
		return pzDoubleKolicina;
	}
	
	private PzDoubleField getPzDoubleCena() {
		if(pzDoubleCena == null) {
			pzDoubleCena = new PzDoubleField();
			pzDoubleCena.setEditable(false);
			pzDoubleCena.setEnabled(true);
			pzDoubleCena.setBackground(new java.awt.Color(157,226,150));
			pzDoubleCena.setOpaque(true);
			pzDoubleCena.setFocusable(false);
			pzDoubleCena.setName("pzDoubleCena");
		}
		return pzDoubleCena;
	}
	
	/**
	 * Movement panel: inflow and outflow totals in column 2, balance and price in column 6, their
	 * captions in columns 1 and 4.
	 */
	private JPanel getJPanel1() {
		if(jPanel1 == null) {
			jPanel1 = new JPanel();
			GridBagLayout jPanel1Layout = new GridBagLayout();
			jPanel1Layout.columnWidths = new int[] {7, 86, 135, 14, 48, 11, 136, 20};
			jPanel1Layout.rowHeights = new int[] {29, 7};
			jPanel1Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
			jPanel1Layout.rowWeights = new double[] {0.0, 0.1};
			jPanel1.setOpaque(false);
			jPanel1.setBorder(BorderFactory.createTitledBorder("Promet"));
			jPanel1.setLayout(jPanel1Layout);
			jPanel1.setPreferredSize(new java.awt.Dimension(462, 88));
			jPanel1.setFocusable(false);
			jPanel1.add(getJLabel3(), new GridBagConstraints(1, 0, 0, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1.add(getJLabel4(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1.add(getPzDoubleSize(), new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1.add(getPzDoublePrometCena(), new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1.add(getPzDoubleKolicinaUlaza(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1.add(getPzDoubleKolicinaIzlaza(), new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1.add(getJLabel5(), new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jPanel1.add(getJLabel6(), new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		}
		return jPanel1;
	}
	
	private JLabel getJLabel3() {
		if(jLabel3 == null) {
			jLabel3 = new JLabel();
			jLabel3.setText("Količina ulaza");
			jLabel3.setFocusable(false);
		}
		return jLabel3;
	}
	
	private JLabel getJLabel4() {
		if(jLabel4 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Količina izlaza");
			jLabel4.setFocusable(false);
		}
		return jLabel4;
	}
	
	/**
	 * Holds the resulting quantity balance, stanje, as fillInTheInfo writes it.
	 */
	private PzDoubleField getPzDoubleSize() {
		if(pzDoubleSize == null) {
			pzDoubleSize = new PzDoubleField();
			pzDoubleSize.setEditable(false);
			pzDoubleSize.setEnabled(true);
			pzDoubleSize.setBackground(new java.awt.Color(157,226,150));
			pzDoubleSize.setOpaque(true);
			pzDoubleSize.setFocusable(false);
			pzDoubleSize.setName("pzDoubleSize");
		}
		return pzDoubleSize;
	}
	
	/**
	 * Shows the selling price taken from the stock row, not a value derived from the listed
	 * documents.
	 */
	private PzDoubleField getPzDoublePrometCena() {
		if(pzDoublePrometCena == null) {
			pzDoublePrometCena = new PzDoubleField();
			pzDoublePrometCena.setEditable(false);
			pzDoublePrometCena.setEnabled(true);
			pzDoublePrometCena.setBackground(new java.awt.Color(157,226,150));
			pzDoublePrometCena.setOpaque(true);
			pzDoublePrometCena.setFocusable(false);
			pzDoublePrometCena.setName("pzDoublePrometCena");
		}
		return pzDoublePrometCena;
	}
	
	private PzDoubleField getPzDoubleKolicinaUlaza() {
		if(pzDoubleKolicinaUlaza == null) {
			pzDoubleKolicinaUlaza = new PzDoubleField();
			pzDoubleKolicinaUlaza.setEditable(false);
			pzDoubleKolicinaUlaza.setEnabled(true);
			pzDoubleKolicinaUlaza.setBackground(new java.awt.Color(157,226,150));
			pzDoubleKolicinaUlaza.setOpaque(true);
			pzDoubleKolicinaUlaza.setFocusable(false);
			pzDoubleKolicinaUlaza.setName("pzDoubleKolicinaUlaza");
		}
		return pzDoubleKolicinaUlaza;
	}
	
	private PzDoubleField getPzDoubleKolicinaIzlaza() {
		if(pzDoubleKolicinaIzlaza == null) {
			pzDoubleKolicinaIzlaza = new PzDoubleField();
			pzDoubleKolicinaIzlaza.setEditable(false);
			pzDoubleKolicinaIzlaza.setEnabled(true);
			pzDoubleKolicinaIzlaza.setBackground(new java.awt.Color(157,226,150));
			pzDoubleKolicinaIzlaza.setOpaque(true);
			pzDoubleKolicinaIzlaza.setFocusable(false);
			pzDoubleKolicinaIzlaza.setName("pzDoubleKolicinaIzlaza");
		}
		return pzDoubleKolicinaIzlaza;
	}
	
	private JLabel getJLabel5() {
		if(jLabel5 == null) {
			jLabel5 = new JLabel();
			jLabel5.setText("Stanje");
			jLabel5.setFocusable(false);
		}
		return jLabel5;
	}
	
	private JLabel getJLabel6() {
		if(jLabel6 == null) {
			jLabel6 = new JLabel();
			jLabel6.setText("Cena");
			jLabel6.setFocusable(false);
		}
		return jLabel6;
	}
	
	/**
	 * Placeholder table with an empty two-row, thirteen-column model, shown only until
	 * fillInTheInfo replaces the whole table with one backed by PzTableModelKarticaArtikla.
	 */
	private PzScrollableTable getTable() {
		if(table == null) {
			TableModel tableModel = 
				new DefaultTableModel(
					new String[][] { { "", ""},
									{ "", ""} },
					new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13" });
			table = new PzScrollableTable();
			AnchorLayout tableLayout = new AnchorLayout();
			table.setLayout(tableLayout);
			table.setModel(tableModel);
			table.setBounds(116, 221, 825, 295);
			table.setPreferredSize(new java.awt.Dimension(1046, 449));
			// table is already assigned at this point, so getTable() returns it and does not enter
			// this block again.
			getTable().getColumnControl().setPreferredSize(new java.awt.Dimension(15, 23));
			getTable().getTableHeader().setPreferredSize(new java.awt.Dimension(1026, 23));
		}
		return table;
	}
	
	private PzToolBarIcon getIcnKarticaKomitenta() {
		if(icnKarticaKomitenta == null) {
			icnKarticaKomitenta = new PzToolBarIcon();
			icnKarticaKomitenta.setText("Kartica|Komitenta|(ALT+F2)");
			icnKarticaKomitenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/index_up.png")));
			// This command string is matched literally in actionPerformed; changing only one side
			// leaves the button without an action.
			icnKarticaKomitenta.setActionCommand("karticakomitenta");
			icnKarticaKomitenta.addActionListener(this);
			icnKarticaKomitenta.setShortcut("alt+f2");
			icnKarticaKomitenta.setPreferredSize(new java.awt.Dimension(95, 103));
		}
		return icnKarticaKomitenta;
	}
	
	private PzToolBarIcon getIcnUpitUNalog() {
		if(icnUpitUNalog == null) {
			icnUpitUNalog = new PzToolBarIcon();
			icnUpitUNalog.setText("Upit u nalog|za knjiženje(F5)");
			icnUpitUNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note.png")));
			icnUpitUNalog.setPreferredSize(new java.awt.Dimension(93, 102));
			icnUpitUNalog.setActionCommand("upitunalog");
			icnUpitUNalog.addActionListener(this);
			icnUpitUNalog.setShortcut("F5");
		}
		return icnUpitUNalog;
	}
	
	private PzToolBarIcon getIcnUpitURj() {
		if(icnUpitURj == null) {
			icnUpitURj = new PzToolBarIcon();
			icnUpitURj.setText("Upit u radnu| jedinicu (F3)");
			icnUpitURj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/factory_new.png")));
			icnUpitURj.setPreferredSize(new java.awt.Dimension(68, 101));
			icnUpitURj.setActionCommand("upiturj");
			icnUpitURj.addActionListener(this);
			icnUpitURj.setShortcut("F3");
		}
		return icnUpitURj;
	}
	
	private PzToolBarIcon getIcnStampa() {
		if(icnStampa == null) {
			icnStampa = new PzToolBarIcon();
			icnStampa.setText("Štampa|(ALT+S)");
			icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
			icnStampa.setPreferredSize(new java.awt.Dimension(70, 100));
			icnStampa.setActionCommand("stampa");
			icnStampa.addActionListener(this);
			icnStampa.setShortcut("ALT+S");
		}
		return icnStampa;
	}
	
	private PzToolBarIcon getIcnOdustajanje() {
		if(icnOdustajanje == null) {
			icnOdustajanje = new PzToolBarIcon();
			icnOdustajanje.setText("Testiranje | Ctrl+T");
			icnOdustajanje.setPreferredSize(new java.awt.Dimension(78, 101));
			icnOdustajanje.setActionCommand("odustajanje");
			icnOdustajanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document_edit.png")));
			icnOdustajanje.addActionListener(this);
			icnOdustajanje.setName("icnOdustajanje");
			icnOdustajanje.setShortcut("CTRL+T");
		}
		return icnOdustajanje;
	}
	
	private JLabel getJLabel7() {
		if(jLabel7 == null) {
			jLabel7 = new JLabel();
			jLabel7.setText("Izgubljene vrednosti:");
			jLabel7.setBounds(496, 119, 152, 14);
		}
		return jLabel7;
	}
	
	private PzDoubleField getPzDoubleIzgubljeneVrednosti() {
		if(pzDoubleIzgubljeneVrednosti == null) {
			pzDoubleIzgubljeneVrednosti = new PzDoubleField();
			pzDoubleIzgubljeneVrednosti.setEditable(false);
			pzDoubleIzgubljeneVrednosti.setBackground(new java.awt.Color(255,128,128));
			pzDoubleIzgubljeneVrednosti.setEnabled(true);
			pzDoubleIzgubljeneVrednosti.setOpaque(true);
			pzDoubleIzgubljeneVrednosti.setBounds(690, 112, 128, 21);
		}
		return pzDoubleIzgubljeneVrednosti;
	}
	
	/**
	 * Puts the article, opening-balance and movement panels side by side in the top band and the
	 * bottom summary panel beneath them, all with proportional anchor constraints.
	 */
	private JPanel getPzPanel1() {
		if(pzPanel1 == null) {
			pzPanel1 = new JPanel();
			pzPanel1.setOpaque(false);
			AnchorLayout pzPanel1Layout = new AnchorLayout();
			pzPanel1.setLayout(pzPanel1Layout);
			pzPanel1.setPreferredSize(new java.awt.Dimension(1045, 146));
			{
				// Created before its layout is configured; the configuration below still takes
				// effect after it has been added to pzPanel1.
				jPanel2 = new JPanel();
				pzPanel1.add(getPanelPocetnoStanje(), new AnchorConstraint(3, 551, 586, 283, 1, 1, 1, 1));	
				pzPanel1.add(getJPanel1(), new AnchorConstraint(3, 995, 586, 558, 1, 1, 1, 1));
				pzPanel1.add(jPanel2, new AnchorConstraint(3, 277, 586, 5, 1, 1, 1, 1));
				pzPanel1.add(getPzPanel5(), new AnchorConstraint(625, 995, 864, 5, 1, 1, 1, 1));
				{
					GridBagLayout jPanel2Layout = new GridBagLayout();
					jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Artikal", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					jPanel2Layout.rowWeights = new double[] {0.0, 0.0, 0.0};
					jPanel2Layout.rowHeights = new int[] {19, 16, 22};
					jPanel2Layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
					jPanel2Layout.columnWidths = new int[] {7, 75, 15, 7};
					jPanel2.setLayout(jPanel2Layout);
					jPanel2.setPreferredSize(new java.awt.Dimension(289, 88));
					jPanel2.setFocusable(false);
					jPanel2.setName("jPanel2");
					jPanel2.setOpaque(false);
					{
						jLabelOgranak = new JLabel();
						jPanel2.add(jLabelOgranak, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabelOgranak.setText("Ogranak");
						jLabelOgranak.setBounds(14, 6, 60, 14);
						jLabelOgranak.setFocusable(false);
					}
					{
						jLabelRj = new JLabel();
						jPanel2.add(jLabelRj, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabelRj.setText("Radna jedinica");
						jLabelRj.setBounds(215, 6, 88, 14);
						jLabelRj.setFocusable(false);
					}
					{
						jLabel9 = new JLabel();
						jPanel2.add(jLabel9, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						jLabel9.setText("Artikal");
						jLabel9.setFocusable(false);
					}
					{
						// Value labels in column 3 (lblArtikal, jLabelOgr, jLabel8) keep their
						// placeholder text until fillInTheInfo writes the article, branch and
						// work-unit descriptions.
						lblArtikal = new JLabel();
						jPanel2.add(lblArtikal, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						lblArtikal.setFocusable(false);
						lblArtikal.setText("Artikal");
					}
					{
						jLabelOgr = new JLabel();
						jPanel2.add(jLabelOgr, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabelOgr.setFocusable(false);
						jLabelOgr.setText("Ogranak");
					}
					{
						jLabel8 = new JLabel();
						jPanel2.add(jLabel8, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						jLabel8.setFocusable(false);
						jLabel8.setText("Radnajedinica");
					}
				}
			}
		}
		return pzPanel1;
	}
	
	/**
	 * Dohvata promet artikla u radnoj jedinici i popunjava tabelu i polja sa zbirovima.
	 * @param em 	ne sme biti null
	 * @return false ako izabrani artikal nema stanje u radnoj jedinici
	 */
	private boolean fillInTheInfo(EntityManager em) {
		// Precondition: rj and artikal are set and initGUI has run. Zeroing first means totals
		// never carry over from an earlier fill on the same dialog.
		pocetnoKolicina = 0.00d;
		pocetnoCena = 0.00d;
		kolicinaUlaza = 0.00d;
		kolicinaIzlaza = 0.00d;
		stanje = 0.00d;
		cena = 0.00d;
		prosNabCena = 0.00d;
				
		// PRODAJNA hides the average purchase price pair; PROSECNA_NABAVNA shows it together with
		// the lost-value pair. In PRODAJNA the lost-value pair keeps whatever visibility it had
		// before.
		if(tipKartice.equals("PRODAJNA")){
			lblProsecna.setVisible(false);
			doubleProsecnaNabavna.setVisible(false);
		} else if(tipKartice.equals("PROSECNA_NABAVNA")){
			lblProsecna.setVisible(true);
			doubleProsecnaNabavna.setVisible(true);
			doubleIzgubljene.setVisible(true);
			lblIzgubljene.setVisible(true);
		}
		
		// For example, oznRj "0", tip "M" and naziv "Magacin" give "0 M - Magacin"; the article
		// text has the form "[47002] name".
		String labelRJText = String.format("%s %s - %s", //
				rj.getId().getOznRj(), rj.getTip(), rj.getNaziv());
		
		String labelOgranakText = String.format("%s - %s", //
				rj.getOgranak().getOznOgranak(), rj.getOgranak().getNaziv());
		
		String labelArtikalText = String.format("[%s] %s",//
				artikal.getSfrProizvod(), artikal.getNaziv());

		this.setTitle("Analitička kartica artikla:" + labelArtikalText + " Rj:" + labelRJText);
		
		// Work units whose type starts with E and whose pTip starts with V or W are kept by value
		// only, so the opening quantity and the balance fields with their captions are hidden and
		// the title is tagged.
		if(rj.getTip().startsWith("E")
				&& (rj.getpTip().startsWith("V") || rj.getpTip().startsWith("W"))){
			jLabel5.setVisible(false);
			jLabel1.setVisible(false);
			pzDoubleKolicina.setVisible(false);
			pzDoubleSize.setVisible(false);
			this.setTitle(this.getTitle() + " - VREDNOSNA MALOPRODAJA -");
		}
		
		//testiranje dali je artikal prazan ( prazan string )
		if(artikal == null || "".equals(artikal.getSfrProizvod())) return true;
		
		// stanje artikla u radnoj jedinici
		Stanje s = null;
		// Looks up the stock row keyed by article code and work unit; any failure is rethrown as a
		// RuntimeException, which shouldBeShown catches to close its entity manager and cursor.
		try { 
			s =  //
				em.find(Stanje.class, new StanjePK(artikal.getSfrProizvod(), //
												   rj));	
		} catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
			
			// No stock row means the article has had no movement in this unit; the user is told,
			// and false makes shouldBeShown return false and showKarticaArtikla dispose the
			// dialog.
			if( s == null ) {
				JOptionPane.showMessageDialog(this, //
						"Izabrani artikal do sada nije imao promet", "Info", JOptionPane.INFORMATION_MESSAGE);
				return false;
			}
			
			// A failed lost-value lookup is only printed; the field keeps its earlier value, which
			// is zero on a new dialog.
			try {
				izgubljeneVrednosti = IzgubljeneVrednosti.fetchIzgubljenaVrednost(rj, artikal.getSfrProizvod(), em);
			} catch (Exception e){
				e.printStackTrace();
			}
			
			// The rule, built from the work unit and card type, decides which document types
			// appear; if it cannot be built the fill aborts with a RuntimeException.
			RuleKarticaArtikla rule = null;
			try { 
				rule = new RuleKarticaArtikla(rj, tipKartice, RuleKarticaArtikla.RULE_DEFAULT);
			} catch (Exception e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}
			
			//vektor dokumenata sa validnim tipovima za dalje rangiranje sql-a
			String documents = rule.getValidVectorDocumentsString();
			
			// One row per document line of the article in this branch and work unit, limited to
			// archived documents of the rule's types and excluding lines of vrsta 'N', ordered by
			// date then document sequence. The documents string is pasted into the IN list as it
			// is, so it must already be a valid SQL value list. The rows are positional arrays, so
			// changing the column order affects PzTableModelKarticaArtikla, which receives them
			// through the cursor.
			Query 
			q = em.createNativeQuery("SELECT d.datum, d.sfrkomitent, d.ozndokumenta, d.tip, d.rbroj, ad.procRabata, ad.cena, ad.kolicina, '', ad.vrsta, d.iddok, d.proknjizen, ad.prodcena, ad.prosnabcena, "
					+ " (SELECT ak.nabcena FROM artikalkalkulacija ak WHERE ak.iddok=d.iddok AND ak.rbroj=ad.rbroj AND ak.sfrProizvod = ?1), " //
					+ "ad.vrednost, " //
					+ "d.storno, " //
					+ "d.podtip, " //
					+ "d.rbrdok, "
					+ "d.rBroj "
					+ "FROM Dokument d, Artikaldokument ad " //
					+ "WHERE ad.sfrProizvod = ?1 " //
					+ "AND d.oznrj=?2 " //
					+ "AND d.oznogranak = ?3 "//
					+ "AND d.idDok = ad.idDok "//
					+ "AND d.tip IN ("+documents+") "//
					+ "AND d.arhiviran = 1 "//
					+ "AND NOT ad.vrsta = 'N' "//
					+ "ORDER BY d.datum, d.rbrDok" );
			// ?1 appears twice in the statement, in the subselect and in the main filter, and is
			// bound once here.
			q.setParameter(1, artikal.getSfrProizvod());
			q.setParameter(2, rj.getId().getOznRj());
			q.setParameter(3, rj.getId().getOznOgranak());
					
			// With this EclipseLink hint getSingleResult returns a ScrollableCursor over the
			// result instead of a materialized list.
			q.setHint("eclipselink.cursor.scrollable", "True");
			
			//zatvara stari kursor
			if(cursor != null && !cursor.isClosed()) cursor.close();

			// The previous cursor has just been closed; this one stays open after the fill and is
			// closed by the next fill or by thisWindowClosing.
			cursor = (ScrollableCursor) q.getSingleResult();

			// A new table replaces the placeholder or the previous one, so selection and column
			// settings of the old table are dropped; the toolbar handlers read this field.
			table = new PzScrollableTable();
			
			PzTableModelKarticaArtikla model = 
					new PzTableModelKarticaArtikla(s, 
												   cursor, rule, tipKartice);

			table.setModel(model);

			jScrollPane1.setViewportView(table);
			
			// sakriva kolonu 14, greska se ignorise
			try {
				// Hides column 14; any exception, for example when the model has fewer columns, is
				// swallowed so the fill continues.
				table.getColumnExt(14).setVisible(false);
			}catch(Exception e){};
			
			// Opening quantity and price come from the stock row, not from the listed documents.
			pocetnoKolicina = s.getKolPop();
			pocetnoCena = s.getCenaNaPS();

			// Sums model column 6 as inflow and column 7 as outflow; a null cell counts as zero.
			for(int i = 0; i < model.getRowCount(); i++){
				Double ulaz = (Double) model.getValueAt(i, 6);
				Double izlaz = (Double) model.getValueAt(i, 7);
				
				kolicinaUlaza+=(ulaz == null? 0.00d : ulaz.doubleValue());
				kolicinaIzlaza+=(izlaz == null? 0.00d : izlaz.doubleValue());
			}

			// cena is the selling price from the stock row and appears in the movement panel next
			// to the balance.
			cena = s.getProdCena();
			prosNabCena = s.getProsNabCena().doubleValue();
			
			// Example: opening quantity 10 and rows with inflow 5 and 3 and outflow 4 give
			// kolicinaUlaza 8, kolicinaIzlaza 4, trenutnoStanje 4 and stanje 14.
			trenutnoStanje = kolicinaUlaza - kolicinaIzlaza;
			stanje = pocetnoKolicina + trenutnoStanje;
			//labele podaci 
			
			jLabel8.setText(labelRJText);
			jLabelOgr.setText(labelOgranakText);
			lblArtikal.setText(labelArtikalText);
			
			pzDoubleCena.setVal(pocetnoCena);
			pzDoubleKolicina.setVal(pocetnoKolicina);
			pzDoubleKolicinaUlaza.setVal(kolicinaUlaza);
			pzDoublePrometCena.setVal(cena);
			pzDoubleKolicinaIzlaza.setVal(kolicinaIzlaza);
			pzDoubleSize.setVal(stanje);
			
			// Both bottom fields are written for every card type; only their visibility differs.
			doubleProsecnaNabavna.setVal(prosNabCena);
			doubleIzgubljene.setVal(izgubljeneVrednosti);
		
			return true;
	}
	
	
	/**
	 * Created once; its viewport starts on the placeholder table and each fill swaps in the new
	 * table.
	 */
	private JScrollPane getJScrollPane1() {
		if(jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setOpaque(false);
			jScrollPane1.setPreferredSize(new java.awt.Dimension(1045, 522));
			jScrollPane1.setViewportView(getTable());
		}
		return jScrollPane1;
	}

	/**
	 * Runs the parent's closing logic first, then closes the cursor left open by the last fill and
	 * the em field when it is set and still open.
	 */
	protected void thisWindowClosing(WindowEvent evt) {
		super.thisWindowClosing(evt);
		if(cursor != null){
			cursor.close();
		}
		
		if(em != null && em.isOpen()){
			em.close();
		}
	}

	
	/**
	 * One-row grid: average purchase price caption and field in columns 0 and 1, lost-value
	 * caption and field in columns 4 and 5.
	 */
	private PzPanel getPzPanel5() { 
		if(pzPanel5 == null) {
			pzPanel5 = new PzPanel();
			pzPanel5.setOpaque(false);
			GridBagLayout pzPanel5Layout = new GridBagLayout();
			pzPanel5.setPreferredSize(new java.awt.Dimension(1033, 36));
			pzPanel5.setBorder(BorderFactory.createTitledBorder(""));
			pzPanel5.setLayout(pzPanel5Layout);
			pzPanel5Layout.rowWeights = new double[] {0.1};
			pzPanel5Layout.rowHeights = new int[] {7};
			pzPanel5Layout.columnWeights = new double[] {0.0, 0.1, 0.1, 0.0, 0.0, 0.1, 0.0};
			pzPanel5Layout.columnWidths = new int[] {164, 7, 7, 285, 192, 20, 7};
			pzPanel5.add(getLblIzgubljene(), new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			pzPanel5.add(getDoubleIzgubljene(), new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			pzPanel5.add(getDoubleProsecnaNabavna(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			pzPanel5.add(getLblProsecna(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		}
		return pzPanel5;
	}
	
	private PzDoubleField getDoubleIzgubljene() {
		if(doubleIzgubljene == null) {
			doubleIzgubljene = new PzDoubleField();
			doubleIzgubljene.setBounds(878, 7, 136, 24);
			doubleIzgubljene.setBackground(new java.awt.Color(255,119,119));
			doubleIzgubljene.setEditable(false);
			doubleIzgubljene.setFocusable(false);
		}
		return doubleIzgubljene;
	}
	
	private JLabel getLblIzgubljene() {
		if(lblIzgubljene == null) {
			lblIzgubljene = new JLabel();
			lblIzgubljene.setText("Izgubljene vrednosti:");
			lblIzgubljene.setBounds(724, 13, 142, 14);
		}
		return lblIzgubljene;
	}
	
	private PzDoubleField getDoubleProsecnaNabavna() {
		if(doubleProsecnaNabavna == null) {
			doubleProsecnaNabavna = new PzDoubleField();
			doubleProsecnaNabavna.setBounds(160, 7, 137, 24);
			doubleProsecnaNabavna.setEditable(false);
		}
		return doubleProsecnaNabavna;
	}
	
	private JLabel getLblProsecna() {
		if(lblProsecna == null) {
			lblProsecna = new JLabel();
			lblProsecna.setText("Prosecna nabavna cena:");
			lblProsecna.setBounds(5, 13, 137, 14);
		}
		return lblProsecna;
	}

	/**
	 * The work unit comes from the session's current document when there is one, otherwise from
	 * the work-unit chooser, and then the user picks an article; any cancel returns false. Units
	 * kept by selling price always get PRODAJNA; otherwise units of type S get PROSECNA_NABAVNA,
	 * units of type V let the user choose, and all others get PRODAJNA.
	 */
	@Override
	public boolean shouldBeShown() {		
		// dohvata dokument iz sesije ako je definisan i postavlja radnu jedinicu u dialog
		Vector<String> skupZaIzbor = new Vector<String>(); 
		String prodajna = new String("Prodajna"); 
		String prosNabavna = new String("Prosečna nabavna");
		// Choices offered to V units; the returned text is compared with these same strings using
		// equals.
		skupZaIzbor.add(prodajna);
		skupZaIzbor.add(prosNabavna);
		
		try {
			// A current document in the session overrides any work unit set earlier on the dialog.
			if(getSession().getParameter("TRENUTNI_DOKUMENT") != null){
				PzDokument dok = (PzDokument) getSession().getParameter("TRENUTNI_DOKUMENT");
				rj = dok.getRadnajedinica();
			}

			//radna jedinica nije izabrana
			if(rj == null){ rj = PzDialogRJ.getRJ(PzDialogPojedinacnaKartica.this); }
			if(rj == null){ return false; }
			
			artikal = IzborArtiklaSaKolicinama.getArtikal(PzDialogPojedinacnaKartica.this, rj);
			if(artikal == null){ return false; }
			
			// "true" only when nacinVodjenja is exactly "PRODAJNA".
			String poProdajnoj = rj.getNacinVodjenja().equals("PRODAJNA") ? "true" : "false";
			
			//za radne jedinice tipa V korisnik bira vrstu kartice, za tip S je uvek prosecna nabavna
			if(poProdajnoj.equals("false") && (rj.getTip().startsWith("V") || rj.getTip().startsWith("S") )){
				
				if(rj.getTip().startsWith("S")){
					tipKartice = "PROSECNA_NABAVNA";
				} else {
					String izborKartice = PzDialogChoice.showPzDialogChoice(this, skupZaIzbor);
					if(izborKartice == null){
						// korisnik je odustao
						return false;
					}
					
					// If the returned text matches neither string, tipKartice keeps its previous
					// value.
					if(izborKartice.equals(prodajna)){
						tipKartice = "PRODAJNA";
					} else if (izborKartice.equals(prosNabavna)){
						tipKartice = "PROSECNA_NABAVNA";
					}
				}

			} else {
				tipKartice = "PRODAJNA";
			}

			// A local entity manager, separate from the em field; it is closed after a successful
			// fill, after a false result and after a RuntimeException.
			EntityManager em = PzEntityManagerFactory.getInstance().createEm();
			
			boolean filled;
			try {
				filled = fillInTheInfo(em);
			} catch (RuntimeException ex) {
				em.close();
				if(cursor != null) cursor.close();
				throw ex;
			}
			
			if(!filled) {
				em.close();
				if(cursor != null) cursor.close();
				return false;
			}
			
			// Only the entity manager is closed on success; the cursor stays open behind the table
			// model until the window closes or the dialog is filled again.
			em.close();
			
			return true;

		} catch (Exception e){
			// After reporting, control falls through to the final return false, so the dialog is
			// not shown.
			System.out.println(e.getMessage());
			PzMysqlExceptionHandler.handle(this, e);
		}
	
		return false;
	}

	/**
	 * Builds the report's entity list (article, company, branch, work unit) and two parameters,
	 * then renders the table on screen through PzTableDataSource with a template chosen by
	 * tipKartice; report errors are only printed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void showReport() {
		
		Vector<PzEntity> data = new Vector<PzEntity>();
		try {
			// An exception while collecting entities is printed and the report still runs with
			// whatever was added; the raw cast below lets rj into the Vector without a
			// compile-time type check.
			data.add((PzEntity)artikal);
			data.add((PzEntity)PzFirma.getFirma());
			data.add((PzEntity)rj.getOgranak());
			((Vector) data).add(rj);
		}catch(Exception e1){ 
			e1.printStackTrace();
		}
		
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("pocetno_cena", pocetnoCena);
		// pocetno_ulaz carries the opening quantity from the stock row, not a sum of inflows.
		params.put("pocetno_ulaz", pocetnoKolicina);
		
		// The data source wraps the table from the last fill, so the printed rows match what is on
		// screen.
		PzTableDataSource ds = new PzTableDataSource(table, data);
		
		//ako je prodajna
		if(tipKartice.equals("PRODAJNA")){
			// PRODAJNA passes REPORT_TYPE_JASPER explicitly; the average-purchase branch uses the
			// overload without a report type.
			try {
				PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/KarticaArtikla.jasper", params, "karticaArtikla_" + artikal.getSfrProizvod(), PzReportManager.REPORT_TYPE_JASPER);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(tipKartice.equals("PROSECNA_NABAVNA")){
			try {
				PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/KarticaArtikla.prnc.jasper", params, "karticaArtikla_" + artikal.getSfrProizvod());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Needs a selected row. The view index is converted to a model index because sorting or
	 * filtering can reorder view rows, and the document id read from the model loads the Dokument
	 * passed to the finance helper.
	 */
	private void onUpitUNalogPressed() {
		
		if(table.getSelectedRow() == -1){
			JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		Integer iddok = (Integer) ((PzTableModelKarticaArtikla) table.getModel())//
								    .getidDokAt(table.convertRowIndexToModel( table.getSelectedRow() ) );

		PzDokument d = null;
		// No local catch here, unlike onSlikaDokumentaPressed; any exception reaches the handler
		// in actionPerformed.
		d = PzEntityManager.findEntity(Dokument.class, iddok);
		
		PzFinansijeManager.getInstance().getHelper().showNzk(this, d);
	}
	
	
	/**
	 * Opens the Upit dialog for the current article only; the work unit is not passed.
	 */
	private void onUpitURjPressed() {
		showDialog(Upit.class, false, null, artikal);
	}
	
	private void onStampaPressed(){
		showReport();
	}


	private void onOdustajanjePressed() {
	}
	
	/**
	 * Otvara karticu komitenta sa selektovanog dokumenta: karticu dobavljaca ako je ulaz veci od izlaza, inace karticu kupca
	 */
	private void onKarticaKomitentaPressed() {
		// Example: a row with inflow 5 and outflow 0 opens the supplier card, a row with inflow 0
		// and outflow 2 opens the customer card, and equal values also open the customer card.
		Komitent komitent = null;
		
		int selectedRow = table.getSelectedRow();
		
		if(selectedRow == -1){
			JOptionPane.showMessageDialog(this, "Morate obeležiti dokument u tabeli.");
			return;
		}
		
		// Values are read through the table view with the view row index, so no model conversion
		// is needed here, unlike the handlers that use getidDokAt.
		String kom = (String) table.getValueAt(selectedRow, 1);
		String dokument = (String) table.getValueAt(selectedRow, 2);
		Double ulaz = (Double) table.getValueAt(selectedRow, 6);
		Double izlaz = (Double) table.getValueAt(selectedRow, 7);
		
		
		// An empty partner code means the document has no partner; the user is told and no card
		// opens.
		if( kom.equals("") ){ 
			JOptionPane.showMessageDialog(this, String.format("Dokument %s uz sebe nema komitenta.", dokument));
			return;
		}
		
		try {

			byte izborKartice = -1;
			double ulazVrednost = ulaz == null ? 0.00d : ulaz.doubleValue();
			double izlazVrednost = izlaz == null ? 0.00d : izlaz.doubleValue();
			if(ulazVrednost > izlazVrednost){
				izborKartice = PzDialogKarticaKomitenata.KARTICA_DOBAVLJACA;
			} else {
				izborKartice = PzDialogKarticaKomitenata.KARTICA_KUPCA;
			}
				
			komitent = PzEntityManager.find(Komitent.class,
																					    kom);
			PzDialogKarticaKomitenata.showKarticaKomitenta(this, komitent, izborKartice);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	/**
	 * Prikazuje karticu artikla za zadatu radnu jedinicu.
	 * @param dialog
	 * @param art
	 * @param r
	 * @param tipKartice	"PRODAJNA", "PROSECNA_NABAVNA" ili null (tip se odredjuje prema nacinu vodjenja radne jedinice)
	 * @param em
	 * @throws Exception
	 */
	public synchronized static void showKarticaArtikla(PzDialog dialog, Artikal art, //
												 Radnajedinica r, String tipKartice, EntityManager em) throws Exception {
		// Being synchronized and static, calls lock on the class and run one at a time. A null
		// article or work unit throws before any dialog is created. The given entity manager is
		// used for the fill and is not closed here, so the caller keeps ownership of it.
		if(art == null || r == null){
			throw new Exception("artikal i radna jedinica ne smeju biti vrednosti null.");
		}
		
		String prodajna = r.getNacinVodjenja().equals("PRODAJNA") ? "true" : "false";
		
		PzDialogPojedinacnaKartica kartica = new PzDialogPojedinacnaKartica(dialog);
		kartica.rj = r;
		kartica.artikal = art;	
	    
	    // A valid type is used as given. null derives it from nacinVodjenja, PRODAJNA giving
	    // PRODAJNA and anything else PROSECNA_NABAVNA, without the work-unit type check that
	    // shouldBeShown applies. Any other string throws.
	    if (!"PRODAJNA".equals(tipKartice) //
				&& !"PROSECNA_NABAVNA".equals(tipKartice)) {
				if(tipKartice != null){
					throw new Exception("Pogresno prosledjen parametar tipa kartice, " //
							+ "tip moze biti " //
							+ "PzTableModelKarticaArtikla.TIP_PRODAJNA ili PzTableModelKarticaArtikla.TIP_PROSECNA");
			} else {
				if(prodajna.equalsIgnoreCase("true")){
					kartica.tipKartice = "PRODAJNA";
				} else {
					kartica.tipKartice = "PROSECNA_NABAVNA";
				}
			}
	    } else {
	    	kartica.tipKartice = tipKartice;
	    }
		
		// On success the saved size is restored before the dialog becomes visible; on false (no
		// stock row) the dialog is disposed without being shown.
		if(kartica.fillInTheInfo(em)){
			kartica.restoreSize();
			kartica.setVisible(true);
		} else {
			kartica.dispose();			
		}
	}    

	/**
	 * Uses the same selection check and model-index lookup as onUpitUNalogPressed; a failed
	 * document load is reported through the handler and returns before anything is rendered,
	 * otherwise PzReportManager renders the document.
	 */
	private void onSlikaDokumentaPressed() {
		
		if(table.getSelectedRow() == -1){
			JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		
		Integer iddok = (Integer) ((PzTableModelKarticaArtikla) table.getModel())//
								    .getidDokAt(table.convertRowIndexToModel( table.getSelectedRow() ) );

		PzDokument d = null;

		try {
			d = PzEntityManager.find(Dokument.class, iddok);
		} catch (Exception e) {
			e.printStackTrace();
			PzMysqlExceptionHandler.handle(this, e);
			return;
		}
		
		PzReportManager.createAndShowReport(this, d);
		
	}

}

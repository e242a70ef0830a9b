/*
 * A Swing dialog that shows a supplier's card of goods delivered but not yet invoiced. The user
 * picks a Komitent by code, and setEntity stores it and fills the info labels. The "Prikaži"
 * button then runs a native SQL query for that supplier through a scrollable EclipseLink cursor,
 * loads it into a fresh table model, and shows debit, credit and balance totals. The print icon
 * sends the current table, the supplier and the firm to a Jasper report. The komitent, cursor,
 * entity manager and table fields carry state between these steps, and closing the window releases
 * the cursor and entity manager.
 */
package rs.evvinor.analitike.gui.komitenti;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.analitike.tableModels.PzTableModelKarticaNefakturisaneRobe;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Dialog whose three steps (select supplier, show card, print) must run in that order, because
 * each later step reads the komitent and table left by the earlier ones.
 */
public class PzDialogKarticaNefakturisaneRobe extends PzDialog {
	private static final long serialVersionUID = 1L;
	private PzPanel pzPanel1;
	private JToolBar pzButtonPanel1;
	private PzDoubleField pzDoubleSaldo;
	private PzDoubleField pzDoublePotrazuje;
	private PzDoubleField pzDoubleDuguje;
	private JLabel jLabel5;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private PzPanel pzPanelNefakturisano;
	private JLabel lblMesto;
	private JLabel lblNaziv;
	private JLabel lblSifra;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private PzPanel pzPanelInfo;
	private PzPanel pzPanelPretraga;
	private JScrollPane jScrollPane1;
	private PzButton btnOK;
	private JLabel jLabel1;
	private PzTextField textSifraDobavljaca;
	private PzScrollableTable table;
	private PzToolBarIcon pzToolBarIcon1;
	private PzToolBarIcon icnSlikaDokumenta;
	/**
	 * Supplier chosen through setEntity. fillInTheInfo and showReport both dereference it, so it
	 * must be set before either runs.
	 */
	private Komitent komitent;
	private PzTableModelKarticaNefakturisaneRobe model;
	/**
	 * Scrollable result of the last query. It stays open while the table model reads from it, and
	 * is closed before the next query and when the window closes.
	 */
	ScrollableCursor cursor=null;
	/**
	 * Entity manager that ran the last query. thisWindowClosing clears and closes it.
	 */
	private EntityManager em;

	@Override
	public void actionPerformed(ActionEvent e)  {
		try {
			// The OK button sends "OK". Both toolbar icons send "slikadokumenta", so either icon
			// leads to the same report. Any exception thrown below, including from the query, is
			// shown through PzMysqlExceptionHandler.
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("OK")) {
				this.onbtnOKPressed();
			} else if (actionCommand.equals("slikadokumenta")) {
				this.onbtnstampaPressed();
			}
		}
		catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	public static Object getGUIBuilderInstance() {
		// Uses the Boolean constructor, so this instance has no components built.
		return new PzDialogKarticaNefakturisaneRobe(Boolean.FALSE);
	}

	/**
	 * Skips initGUI entirely, so every component field stays null on this instance.
	 */
	public PzDialogKarticaNefakturisaneRobe(Boolean initGUI) {
		
	}

	public PzDialogKarticaNefakturisaneRobe(JFrame frame) {
		super(frame);
		// Builds the whole component tree; every handler below assumes these fields exist.
		initGUI();
	}

	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			// Temporary size only; pack and setSize at the end decide the final size of 930x716.
			setPreferredSize(new Dimension(847, 716));
			this.setTitle("Kartica nefakturisane robe dobavljača");
			{
				this.pzPanel1 = new PzPanel();
				this.pzPanel1.setPaintGradient(true);
				GridBagLayout pzPanel1Layout = new GridBagLayout();
				// Only rows 5 and 6 have weight, so the table placed in those rows takes all extra
				// vertical space when the dialog grows.
				pzPanel1Layout.rowWeights = new double[] { 0.0, 0.0, 0.0,
						0.0, 0.0, 0.1, 0.1, 0.0 };
				pzPanel1Layout.rowHeights = new int[] { 7, 100, 26, 60, 9, 7, 7,
						7 };
				// Column 8 is the only weighted column, so it absorbs extra width; the table spans
				// columns 1 to 8 and stretches with it.
				pzPanel1Layout.columnWeights = new double[] { 0.0, 0.0, 0.0,
						0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.0 };
				pzPanel1Layout.columnWidths = new int[] { 7, 131, 149, 15, 70,
						169, 13, 240, 20, 7 };
				getContentPane().add(this.pzPanel1, BorderLayout.CENTER);
				this.pzPanel1.setPreferredSize(new java.awt.Dimension(839, 559));
				this.pzPanel1.setLayout(pzPanel1Layout);
				{
					this.jScrollPane1 = new JScrollPane();
					this.pzPanel1.add(this.jScrollPane1, new GridBagConstraints(
							1, 5, 8, 2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					// Empty placeholder model until the first query. fillInTheInfo later replaces
					// both the table and its model.
					TableModel tableModel = new DefaultTableModel();
					table = new PzScrollableTable();
					this.jScrollPane1.setViewportView(table);
					table.setModel( tableModel);
				}
				{
					pzPanelPretraga = new PzPanel();
					GridBagLayout pzPanelPretragaLayout = new GridBagLayout();
					// The search panel takes columns 1 and 2 of rows 2 and 3, beside the info
					// panel at columns 4 and 5 and the totals panel at column 7.
					this.pzPanel1.add(pzPanelPretraga, new GridBagConstraints(1,
							2, 2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					pzPanelPretraga.setLayout(pzPanelPretragaLayout);
					pzPanelPretraga.setBorder(BorderFactory.createTitledBorder("Izbor dobavljača"));
					pzPanelPretraga.setFocusable(false);
					pzPanelPretragaLayout.rowWeights = new double[] { 0.1,
							0.1 };
					pzPanelPretragaLayout.rowHeights = new int[] { 7, 7 };
					pzPanelPretragaLayout.columnWeights = new double[] { 0.0,
							0.1, 0.0, 0.1, 0.0 };
					pzPanelPretragaLayout.columnWidths = new int[] { 7, 7, 58,
							7, 7 };
					{
						jLabel1 = new JLabel();
						pzPanelPretraga.add(jLabel1, new GridBagConstraints(1,
								0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
								0, 0));
						jLabel1.setText("Šifra dobavljača");
					}
					{
						textSifraDobavljaca = new PzTextField();
						pzPanelPretraga.add(textSifraDobavljaca,
								new GridBagConstraints(2, 0, 2, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL,
										new Insets(0, 0, 0, 0), 0, 0));
						// Binds the field to Komitent, with PzDialogKomintenti as its lookup
						// dialog.
						textSifraDobavljaca.setFKField(Komitent.class,PzDialogKomintenti.class, true, null);
						textSifraDobavljaca.setHorizontalAlignment(SwingConstants.RIGHT);
						// The dialog is not showing yet, so the windowOpened listener below
						// requests focus again once it is.
						textSifraDobavljaca.requestFocus();
					}
					{
						btnOK = new PzButton();
						pzPanelPretraga.add(btnOK, new GridBagConstraints(3, 1,
								1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0,
										0, 0), 0, 0));
						btnOK.setText("Prikaži");
						btnOK.addActionListener(this);
						// The "OK" command is what actionPerformed checks to run the query.
						btnOK.setActionCommand("OK");
					}
				}
				{
					pzPanelInfo = new PzPanel();
					GridBagLayout pzPanelInfoLayout = new GridBagLayout();
					this.pzPanel1.add(pzPanelInfo, new GridBagConstraints(4, 2,
							2, 2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					pzPanelInfo.setBorder(BorderFactory
							.createTitledBorder("Info"));
					pzPanelInfoLayout.rowWeights = new double[] { 0.1, 0.1,
							0.1 };
					pzPanelInfoLayout.rowHeights = new int[] { 7, 7, 7 };
					pzPanelInfoLayout.columnWeights = new double[] { 0.0, 0.0,
							0.1, 0.0 };
					pzPanelInfoLayout.columnWidths = new int[] { 7, 56, 7, 7 };
					pzPanelInfo.setLayout(pzPanelInfoLayout);
					{
						jLabel2 = new JLabel();
						pzPanelInfo.add(jLabel2, new GridBagConstraints(1, 0, 1,
								1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
								0, 0));
						jLabel2.setText("Šifra:");
					}
					{
						jLabel3 = new JLabel();
						pzPanelInfo.add(jLabel3, new GridBagConstraints(1, 1, 1,
								1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
								0, 0));
						jLabel3.setText("Naziv:");
					}
					{
						jLabel4 = new JLabel();
						pzPanelInfo.add(jLabel4, new GridBagConstraints(1, 2, 1,
								1, 0.0, 0.0, GridBagConstraints.WEST,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
								0, 0));
						jLabel4.setText("Mesto:");
					}
					{
						lblSifra = new JLabel();
						pzPanelInfo.add(lblSifra, new GridBagConstraints(2, 0, 1,
								1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0,
										0, 0), 0, 0));
						lblSifra.setHorizontalTextPosition(SwingConstants.RIGHT);
						lblSifra.setHorizontalAlignment(SwingConstants.RIGHT);
						// Bold labels keep the selected supplier's code, name and town apart from
						// the plain captions beside them.
						lblSifra.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
					}
					{
						lblNaziv = new JLabel();
						pzPanelInfo.add(lblNaziv, new GridBagConstraints(2, 1, 1,
								1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0,
										0, 0), 0, 0));
						lblNaziv.setHorizontalTextPosition(SwingConstants.RIGHT);
						lblNaziv.setHorizontalAlignment(SwingConstants.RIGHT);
						lblNaziv.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
					}
					{
						lblMesto = new JLabel();
						pzPanelInfo.add(lblMesto, new GridBagConstraints(2, 2, 1,
								1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0,
										0, 0), 0, 0));
						lblMesto.setHorizontalAlignment(SwingConstants.RIGHT);
						lblMesto.setHorizontalTextPosition(SwingConstants.RIGHT);
						lblMesto.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
					}
				}
				{
					pzPanelNefakturisano = new PzPanel();
					GridBagLayout pzPanelNefakturisanoLayout = new GridBagLayout();
					this.pzPanel1.add(pzPanelNefakturisano, new GridBagConstraints(
							7, 2, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					pzPanelNefakturisano.setBorder(BorderFactory
							.createTitledBorder(null, "Nefakturisano",
									TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					pzPanelNefakturisanoLayout.rowWeights = new double[] { 0.1,
							0.1, 0.1 };
					pzPanelNefakturisanoLayout.rowHeights = new int[] { 7, 7, 7 };
					pzPanelNefakturisanoLayout.columnWeights = new double[] { 0.0,
							0.0, 0.1, 0.0 };
					pzPanelNefakturisanoLayout.columnWidths = new int[] { 7, 87,
							7, 7 };
					pzPanelNefakturisano.setLayout(pzPanelNefakturisanoLayout);
					{
						jLabel5 = new JLabel();
						pzPanelNefakturisano.add(jLabel5, new GridBagConstraints(
								1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
						jLabel5.setText("Duguje:");
					}
					{
						jLabel6 = new JLabel();
						pzPanelNefakturisano.add(jLabel6, new GridBagConstraints(
								1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
						jLabel6.setText("Potrazuje:");
					}
					{
						jLabel7 = new JLabel();
						pzPanelNefakturisano.add(jLabel7, new GridBagConstraints(
								1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
						jLabel7.setText("Saldo:");
					}
					{
						pzDoubleDuguje = new PzDoubleField();
						pzPanelNefakturisano.add(pzDoubleDuguje,
								new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL,
										new Insets(0, 0, 0, 0), 0, 0));
						// Read-only green fields; fillInTheInfo is the only writer. It switches
						// the balance field to red when the balance is negative.
						pzDoubleDuguje.setBackground(new java.awt.Color(157,226,150));
						pzDoubleDuguje.setEditable(false);
					}
					{
						pzDoublePotrazuje = new PzDoubleField();
						pzPanelNefakturisano.add(pzDoublePotrazuje,
								new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL,
										new Insets(0, 0, 0, 0), 0, 0));
						pzDoublePotrazuje.setBackground(new Color(157,226,150));
						pzDoublePotrazuje.setEditable(false);
					}
					{
						pzDoubleSaldo = new PzDoubleField();
						pzPanelNefakturisano.add(pzDoubleSaldo,
								new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL,
										new Insets(0, 0, 0, 0), 0, 0));
						pzDoubleSaldo.setBackground(new Color(157,226,150));
						pzDoubleSaldo.setEditable(false);
					}
				}
				{
					pzButtonPanel1 = new JToolBar();
					// The toolbar sits in row 1 and spans columns 0 to 7 above the panels.
					this.pzPanel1.add(pzButtonPanel1, new GridBagConstraints(0, 1,
							8, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
							0));
					FlowLayout pzButtonPanel1Layout = new FlowLayout();
					pzButtonPanel1Layout.setAlignment(FlowLayout.LEFT);
					pzButtonPanel1.setLayout(pzButtonPanel1Layout);
					pzButtonPanel1.setPreferredSize(new java.awt.Dimension(839,
							104));
					pzButtonPanel1.setOpaque(false);
					{
						pzToolBarIcon1 = new PzToolBarIcon();
						pzButtonPanel1.add(pzToolBarIcon1);
						pzToolBarIcon1.setText("Štampa  po| otpremnici  (ALT+S)");
						pzToolBarIcon1.setIcon(new javax.swing.ImageIcon(
								getClass().getClassLoader().getResource(
										"rs/evvinor/analitike/resource/img/printer_preferences.png")));
						// Routes to showReport through actionPerformed.
						pzToolBarIcon1.setActionCommand("slikadokumenta");
						pzToolBarIcon1.setPreferredSize(new java.awt.Dimension(117,
								90));
						pzToolBarIcon1.setSize(86, 93);
						pzToolBarIcon1.setToolTipText("Prikazuje ne fakturisane otpremnice sredjene po otpremnici");
						pzToolBarIcon1.addActionListener(this);
						pzToolBarIcon1.setShortcut("ALT+S");
					}
					{
						icnSlikaDokumenta = new PzToolBarIcon();
						pzButtonPanel1.add(icnSlikaDokumenta);
						icnSlikaDokumenta.setText("Štampa po| datumu (ALT+D)");
						icnSlikaDokumenta.setIcon(new javax.swing.ImageIcon(
								getClass().getClassLoader().getResource(
										"rs/evvinor/analitike/resource/img/printer_specific_date.png")));
						// Shares the command of the first icon, so it would print the same
						// per-document report.
						icnSlikaDokumenta.setActionCommand("slikadokumenta");
						icnSlikaDokumenta
								.setPreferredSize(new java.awt.Dimension(99, 90));
						icnSlikaDokumenta.setSize(86, 93);
						icnSlikaDokumenta.setToolTipText("Prikazuje ne fakturisane otpremnice, sredjene po datumu");
						icnSlikaDokumenta.addActionListener(this);
						// Hidden, so the first icon is the only visible way to print.
						icnSlikaDokumenta.setVisible(false);
					}
				}
			}
			
			this.addWindowListener(new WindowAdapter(){
				@Override
				public void windowOpened(WindowEvent e) {
					// Puts the cursor in the supplier code field as soon as the dialog appears.
					textSifraDobavljaca.requestFocus();
				}
			});
			// pack lays out the children first, then setSize and setMinimumSize fix the window at
			// 930x716 and stop it shrinking below that.
			pack();
			setSize(930, 716);
			setMinimumSize(new java.awt.Dimension(930, 716));
		} catch (Exception e) {
			// A failure here leaves the dialog partly built, and only the stack trace reports it.
			e.printStackTrace();
		}
	}

	public void setEntity(PzEntity entity, Component component) {
		// Acts only when the caller passes the field that triggered the lookup; with a null
		// component the selection is ignored and komitent keeps its old value.
		if (component != null) {
			komitent = (Komitent) entity;
			((PzFieldImpl) component).setVal(komitent.getSfrKomitent());
			lblSifra.setText(komitent.getSfrKomitent());
			lblNaziv.setText(komitent.getNaziv());
			lblMesto.setText(komitent.getGrad());
			// Moves focus to the "Prikaži" button so the query can be run right after the choice.
			btnOK.requestFocusInWindow();
		}
	}

	private void fillInTheInfo(){
		// These zeros are placeholders; all three values are replaced from the model below.
		BigDecimal potrazuje = new BigDecimal(0);
		BigDecimal duguje = new BigDecimal(0);
		BigDecimal saldo = new BigDecimal(0);
		String idOdabranogKomitenta = komitent.getSfrKomitent();
		// The first branch joins each kalkulacijazapisnik link to two kalkulacija rows: b through
		// a.kalkulacija, belonging to the supplier, and c through a.zapisnik, whose dokument must
		// be archived. The second branch takes the supplier's own archived documents of the
		// configured KALKULACIJA type with otpremnica or prenosnica subtype, or of the
		// ZATVARANJE_OTPREMNICE_RAZLIKOM type, and pads the missing columns with '' and 0. UNION
		// matches columns by position, so both branches must keep the same twelve columns in the
		// same order. UNION also drops exact duplicate rows. Rows are sorted by oznsort, which is
		// b's designation in the first branch, and then by date.
		String query = "(SELECT b.datum AS dat, b.oznDokumenta,b.tip, COALESCE(a.fakturisano,0), c.storno,c.datum, " +
				"c.oznDokumenta AS ozn, c.tip, c.iznos, b.storno, " +
				"coalesce(b.ozndokumenta, c.ozndokumenta) AS oznsort, " +
				"COALESCE(a.stornirano,0) " +
				"FROM dokument d, kalkulacijazapisnik a INNER JOIN kalkulacija b ON b.iddok = a.kalkulacija " +
				"INNER JOIN kalkulacija c ON c.iddok = a.zapisnik " +
				"WHERE b.sfrKomitent = ?1 AND a.zapisnik = d.iddok AND d.arhiviran = 1)" +
				"UNION " +
				"(" +
				"SELECT  " +
				"a.datum AS dat, " +
				"'', " +
				"'', " +
				"0, " +
				"0," +
				"a.datum, " +
				"a.oznDokumenta AS ozn," +
				"a.tip, " +
				"a.iznos, " +
				"a.storno, " +
				"a.ozndokumenta AS oznsort, " +
				"0 "+
				"FROM " +
				"Dokument a " +
				"WHERE " +
				"a.sfrKomitent = ?2 AND a.arhiviran = 1 AND" +
				"(( a.tip = '"+TipDokumentConfig.get().KALKULACIJA +"' AND a.podtip IN ('"+TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA+"','"+TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA+"')) OR " +
				"a.tip = '"+TipDokumentConfig.get().ZATVARANJE_OTPREMNICE_RAZLIKOM+"')" +
				") ORDER BY oznsort, dat";
		// Closes the previous result before opening a new one, so pressing the button again does
		// not leave the old cursor open.
		if( cursor != null && !cursor.isClosed() ){
			cursor.close();
		}
		em = PzEntityManager.getEm();
		Query q = em.createNativeQuery(query);
		// The same supplier code is bound to both placeholders, ?1 in the first branch and ?2 in
		// the second.
		q.setParameter(1, idOdabranogKomitenta);
		q.setParameter(2, idOdabranogKomitenta);
		// With this hint EclipseLink returns a ScrollableCursor instead of a list. getSingleResult
		// therefore yields the cursor itself, and rows are read from it as the model needs them.
		q.setHint("eclipselink.cursor.scrollable", "True");
		cursor = (ScrollableCursor)q.getSingleResult();
		model = new PzTableModelKarticaNefakturisaneRobe(cursor);
		// A new table replaces the old one in the scroll pane. showReport reads this.table, so it
		// prints the rows of the latest query.
		table = new PzScrollableTable();
		table.setModel(model);
		this.jScrollPane1.setViewportView(table);
		//duguje i potrazuje ukupno
		duguje = model.getDugujeUkupno();
		potrazuje = model.getPotrazujeUkupno();
		// Balance is debit minus credit. For example, debit 1000 and credit 1500 give -500, which
		// turns the field red below.
		saldo = duguje.subtract(potrazuje);
		pzDoublePotrazuje.setVal(potrazuje);
		pzDoubleDuguje.setVal(duguje);
		// Only a strictly negative balance is red; zero and positive balances stay green.
		if (saldo.doubleValue()<0){
			pzDoubleSaldo.setBackground( new java.awt.Color(252,105,108));
		} else {
			pzDoubleSaldo.setBackground(new Color(157,226,150));
		}
		pzDoubleSaldo.setVal(saldo);
	}

	private void showReport(){
		// The report receives the supplier and then the firm as header entities alongside the
		// table rows.
		Vector<PzEntity> data = new Vector<PzEntity>();
		try {
			data.add(komitent);
			// If the firm cannot be loaded, the error is only printed and the report is still
			// built with the supplier alone.
			data.add(PzFirma.getFirma()); 
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Builds the report data from whatever table is showing. Before the first query this is
		// the empty placeholder table.
		PzTableDataSource ds = new PzTableDataSource( this.table, data);
		try {
			// The last argument combines a fixed prefix with the supplier code; for example, code
			// "123" gives "karticaNefakturisaneRobe123". This line needs komitent to be set.
			PzReportManager.createAndShowReport(this, ds,
					"rs/evvinor/reports/compiled/KarticaNefakturisaneRobePoOtpr.jasper",
					null,
					"karticaNefakturisaneRobe"+komitent.getSfrKomitent());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}


	private void onbtnOKPressed(){
		// Runs the query, then focuses the table that fillInTheInfo has just created, not the one
		// built in initGUI.
		fillInTheInfo();
		table.requestFocus();

	}
	private void onbtnstampaPressed(){
		// Prints the rows already shown and runs no new query.
		showReport();
	}
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// Closes the cursor even if an earlier query already closed it; a null cursor means no
		// query was ever run.
		if( cursor != null  ){
			cursor.close();
		}
		if(em!=null){
			// Clears the persistence context and then closes the entity manager from the last
			// query, so nothing can use it after the dialog closes.
			em.clear();
			em.close();
		}
		super.thisWindowClosing(evt);

	}

}

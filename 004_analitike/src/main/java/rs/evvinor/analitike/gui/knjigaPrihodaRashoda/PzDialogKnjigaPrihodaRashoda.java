/*
 * Shows a PK1 income and expense book for a chosen date range and lets the user open, edit or
 * print its entries. Pressing Ok runs one native SQL query on a SwingWorker, which drains the
 * result into a list and hands the cursor to the table model, while a busy overlay locks the table
 * area until done() finishes. Editing a selected row either loads the stored PK1 entry or builds a
 * new one from that row of the last result. It then passes the entry through session parameters to
 * the Dodavanje dialog, and if that dialog sets tableUpdate the query runs again. Closing the
 * window closes the entity manager and the cursor.
 */
package rs.evvinor.analitike.gui.knjigaPrihodaRashoda;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;
import org.jdesktop.jxlayer.JXLayer;

import rs.evvinor.analitike.tableModels.PzTableModelKnjigaPrihodaRashoda;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Izvodbanke;
import rs.evvinor.db.entity.Knjigaprihodarashoda;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadnajedinicaPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.swing.PzBusyPainterUI;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

/*
 * Main GUI class for table KnjigaPrihodaRashoda 
 */
@SuppressWarnings("serial")
public class PzDialogKnjigaPrihodaRashoda extends PzDialog {

	/**
	 * All toolbar icons and the Ok button are dispatched by actionPerformed, which compares the
	 * event source against these fields.
	 */
	private PzToolBarIcon pztlbrcnDodaj;
	private PzButton pzBtn;
	private PzDateField pzdate2;
	private JLabel lbldo;
	private JLabel lblod;
	private PzToolBarIcon pztlbrcnIzmena;
	private PzToolBarIcon pztlbrcnStampanje;
	/**
	 * Entity manager taken from PzEntityManager at the start of each query; it is replaced on
	 * every run and closed when the window closes.
	 */
	private EntityManager em;
	/**
	 * Worker of the most recent query; a new one is created each time fillInTheInfo runs.
	 */
	private SwingWorker<ScrollableCursor, Object> worker;
	private PzTable pzTable;
	private JScrollPane spPriRas;
	/**
	 * Model built in done() from the cursor of the last finished query.
	 */
	private PzTableModelKnjigaPrihodaRashoda tableModel;
	/**
	 * Cursor of the last finished query; it is closed before a new query starts and when the
	 * window closes.
	 */
	private ScrollableCursor cursor;
	private PzDateField pzdate1;
	private PzPanel pzPanel1;
	private PzToolBarIcon pztlbrcnSlika;
	/**
	 * Busy overlay over the table panel: it is locked while a query runs and unlocked first thing
	 * in done().
	 */
	private PzBusyPainterUI layerUI;
	private JXLayer<PzPanel> layer;

	/**
	 * Set in InitGUI to the most recently constructed dialog; done() uses it as the parent for
	 * error dialogs.
	 */
	public static PzDialogKnjigaPrihodaRashoda instance;
	/**
	 * Rows of the last finished query, in the column order of the SELECT; getDok searches them by
	 * iddok in column 0. It stays null until the first query completes.
	 */
	private List<Object[]> lista;

	public PzDialogKnjigaPrihodaRashoda(JFrame frame) {
		super(frame);
		InitGUI();
	}

	/*
	 * Init GUI
	 */
	private void InitGUI() {
		// Builds a gradient panel with a GridBagLayout. Row 0 holds the toolbar and row 1 the date
		// range with Ok. Row 2 holds the table area, which takes all extra vertical space through
		// its row weight of 1.0.
		PzPanel pzPanel = new PzPanel();
		pzPanel.setPaintGradient(true);
		getContentPane().add(pzPanel, BorderLayout.CENTER);

		GridBagLayout gbl_pzPanel = new GridBagLayout();
		gbl_pzPanel.columnWidths = new int[] { 0, 0 };
		gbl_pzPanel.rowHeights = new int[] { 91, 44, 0, 0, 0 };
		gbl_pzPanel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_pzPanel.rowWeights = new double[] { 0.0, 0.0, 1.0, 0.0, Double.MIN_VALUE };
		pzPanel.setLayout(gbl_pzPanel);
		pzPanel.setPreferredSize(new Dimension(894, 676));

		setTitle("Knjiga prihoda i rashoda: PK1 Obrazac");

		// The scroll pane stays empty until the first query finishes, because only done() sets
		// pzTable as its viewport view.
		spPriRas = new JScrollPane();

		PzToolBar pzToolBar = new PzToolBar();
		GridBagConstraints gbc_pzToolBar = new GridBagConstraints();
		gbc_pzToolBar.fill = GridBagConstraints.VERTICAL;
		gbc_pzToolBar.anchor = GridBagConstraints.WEST;
		gbc_pzToolBar.insets = new Insets(0, 0, 5, 0);
		gbc_pzToolBar.gridx = 0;
		gbc_pzToolBar.gridy = 0;

		pzPanel.add(pzToolBar, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
		        GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		pzToolBar.setOpaque(false);

		// Each toolbar icon registers this dialog as its listener, and actionPerformed tells them
		// apart by source.
		pztlbrcnDodaj = new PzToolBarIcon();
		pztlbrcnDodaj.setIcon(new ImageIcon(PzDialogKnjigaPrihodaRashoda.class
		        .getResource("/rs/evvinor/analitike/resource/img/document_add.png")));
		pztlbrcnDodaj.setText("Dodaj|(INS)");
		pztlbrcnDodaj.addActionListener(this);
		pztlbrcnDodaj.setShortcut("INSERT");
		pzToolBar.add(pztlbrcnDodaj);

		pztlbrcnSlika = new PzToolBarIcon();
		pztlbrcnSlika.setIcon(new ImageIcon(PzDialogKnjigaPrihodaRashoda.class
		        .getResource("/rs/evvinor/analitike/resource/img/document.png")));
		pztlbrcnSlika.setText("Slika Dokumenta|(F2)");
		pztlbrcnSlika.addActionListener(this);
		pztlbrcnSlika.setShortcut("F2");
		pzToolBar.add(pztlbrcnSlika);

		pztlbrcnIzmena = new PzToolBarIcon();
		pztlbrcnIzmena.setIcon(new ImageIcon(PzDialogKnjigaPrihodaRashoda.class
		        .getResource("/rs/evvinor/analitike/resource/img/document_edit.png")));
		pztlbrcnIzmena.setText("Izmena|(F3)");
		pztlbrcnIzmena.setShortcut("F3");

		pztlbrcnIzmena.addActionListener(this);
		pzToolBar.add(pztlbrcnIzmena);

		pztlbrcnStampanje = new PzToolBarIcon();
		pztlbrcnStampanje.setIcon(new ImageIcon(PzDialogKnjigaPrihodaRashoda.class
		        .getResource("/rs/evvinor/analitike/resource/img/printer_preferences.png")));
		pztlbrcnStampanje.setText("Stampanje|(ALT+S)");
		pztlbrcnStampanje.setShortcut("ALT+S");
		pztlbrcnStampanje.addActionListener(this);
		pzToolBar.add(pztlbrcnStampanje);

		PzPanel pzPanel_1 = new PzPanel();
		pzPanel_1.setBorder(new EmptyBorder(5, 5, 5, 5));
		GridBagConstraints gbc_pzPanel_1 = new GridBagConstraints();
		gbc_pzPanel_1.insets = new Insets(0, 0, 5, 0);
		gbc_pzPanel_1.fill = GridBagConstraints.BOTH;
		gbc_pzPanel_1.gridx = 0;
		gbc_pzPanel_1.gridy = 1;
		pzPanel_1.setLayout(new BorderLayout(0, 0));
		pzPanel_1.setOpaque(false);

		pzPanel1 = new PzPanel();
		GridBagLayout pzPanel1Layout = new GridBagLayout();

		pzPanel.add(pzPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		pzPanel1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		pzPanel1Layout.rowWeights = new double[] { 0.1 };
		pzPanel1Layout.rowHeights = new int[] { 7 };
		pzPanel1Layout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
		pzPanel1Layout.columnWidths = new int[] { 26, 113, 35, 115, 88, 7 };
		pzPanel1.setLayout(pzPanel1Layout);

		pzdate1 = new PzDateField();
		// The range starts on the first day of the current year; pzdate2 gets no value here.
		pzdate1.setVal(PzDateUtility.getFirstDayOfCurrentYear());
		pzPanel1.add(pzdate1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		lblod = new JLabel("od:");
		pzPanel1.add(lblod, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		lblod.setName("lblod");

		lbldo = new JLabel("do:");
		pzPanel1.add(lbldo, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		lbldo.setName("lbldo");

		pzdate2 = new PzDateField();
		pzPanel1.add(pzdate2, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// Ok runs fillInTheInfo; onInsertPressed also clicks it programmatically to reload the
		// table after a change.
		pzBtn = new PzButton("Ok");
		pzBtn.addActionListener(this);
		pzPanel1.add(pzBtn,
		        new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL,
		                new Insets(0, 0, 0, 0), 0, 0));

		// The names set here (lblod, lbldo, pzBtn) are the keys the resource map matches when
		// injectComponents runs at the end of this method, so renaming a component detaches its
		// resources.
		pzBtn.setName("pzBtn");

		pzTable = new PzTable();

		pzPanel_1.add(spPriRas);

		// The JXLayer wraps only pzPanel_1, so the busy painter covers the table area while the
		// toolbar and date fields stay outside it.
		layerUI = new PzBusyPainterUI();
		layer = new JXLayer<PzPanel>(pzPanel_1, layerUI);

		pzPanel.add(layer, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
		// Published before any query runs, so done() always has a parent for error dialogs.
		instance = this;
		layerUI.setLocked(false);
		pack();
		// Calling setSize after pack replaces the packed size with a fixed 877 by 710 window.
		setSize(877, 710);

		// injektuje podatke iz Application Resource-a u inicijalizovan GUI
		Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

	}

	/*
	 * Fill in the table
	 */
	ScrollableCursor fillInTheInfo() {

		// Starts the query asynchronously and returns at once, without waiting for the table to
		// update in done() on the event thread. The value returned is the cursor field as it stood
		// before the worker finished, and onOkPressed ignores it.
		em = PzEntityManager.getEm();

		/*
		 * Zatvara kursore ukoliko su prethodno otvoreni.
		 */
		if (cursor != null)
			cursor.close();

		// Locking shows the busy overlay; done() unlocks it before anything else, so a failed
		// query does not leave the table locked.
		layerUI.setLocked(true);

		worker = new SwingWorker<ScrollableCursor, Object>() {

			private List<Object[]> rows;

			@Override
			protected ScrollableCursor doInBackground() throws Exception {
				// Returns one row per document. X sums each document's PDV dtaksa rows into base
				// (osn) and tax (pdv) per tariff group, plus PDVULAZ for dtaksa tip U and PDVUKALK
				// for tip UK. Y sums PDV over the kalkulacije whose idkalkulacija points at the
				// row's document. Invoice types are kept only for work units whose gtip is not E
				// or EL, and supplier and VAN_ANALITIKE documents only when their subtype is not
				// PODTIP_NE_IDE_U_PK1. Every row is archived, has an rbrdok other than -1 and a
				// subtype other than POCETNO, and has a datprometa within both dates inclusive.
				// Rows are sorted by date, then iddok.
				String que = "SELECT "
				        + "	a.iddok, "
				        + "	rj.oznrj, "
				        + "	a.datprometa, "
				        + "	a.tip, "
				        + "	a.podtip, "
				        + "	a.ozndokumenta, "
				        + "	rj.oznrj, "
				        + "	a.storno, "
				        + "	kom.sfrkomitent, "
				        + "	(SELECT f.saporezom FROM faktura f WHERE f.iddok = a.iddok) sa_porezom, "
				        + "	(SELECT f.iznosbezporeza  FROM faktura f WHERE a.iddok = f.iddok) iznos_bez_poreza, "
				        + "	X.T1osn, "
				        + "	X.T1pdv, "
				        + "	X.T2osn, "
				        + "	X.T2pdv, "
				        + "	X.U1osn, "
				        + "	X.U1pdv, "
				        + "	X.T0osn, "
				        + "	X.U0osn, "
				        + "	a.iznos, "
				        + "	(SELECT (n.novavrednost - n.staravrednost) FROM nivelacija n WHERE "
				        + "n.iddok = a.iddok  ), "
				        + "	(SELECT k.nabavnavrednost FROM kalkulacija k WHERE k.iddok = a.iddok), "
				        + "	(SELECT k.prodvrednost FROM kalkulacija k WHERE k.iddok = a.iddok),"
				        + "	Y.PDV,    "
				        + "a.rbroj, "
				        + "	(SELECT k.razluceni FROM kalkulacija k WHERE k.iddok = a.iddok),   "
				        + "	X.PDVULAZ,   "
				        + "X.PDVUKALK, "
				        + "	(SELECT i.dbl1 FROM Opstidokument i WHERE i.iddok = a.iddok),"
				        + "	(SELECT i.dbl2 FROM Opstidokument i WHERE i.iddok = a.iddok), "
				        + "	(SELECT k.pdv FROM kalkulacija k WHERE k.iddok = a.iddok), "
				        + "	(SELECT i.dbl3 FROM Opstidokument i WHERE i.iddok = a.iddok),  "
				        + "	(SELECT i.dbl4 FROM Opstidokument i WHERE i.iddok = a.iddok),  "
				        + "	(SELECT i.dbl5 FROM Opstidokument i WHERE i.iddok = a.iddok),  "
				        + "	(SELECT i.dbl6 FROM Opstidokument i WHERE i.iddok = a.iddok),  "
				        + "	(SELECT i.dbl7 FROM Opstidokument i WHERE i.iddok = a.iddok),  "
				        + "	(SELECT i.dbl8 FROM Opstidokument i WHERE i.iddok = a.iddok),  "
				        + "	(SELECT i.str1 FROM Opstidokument i WHERE i.iddok = a.iddok),  "
				        + "	(SELECT i.str2 FROM Opstidokument i WHERE i.iddok = a.iddok),  " + "	X.U2osn, " + "	X.U2pdv,    "
				        + "a.idDok "
				        + "  FROM (Dokument a "
				        + "Left join Radnajedinica rj on rj.oznRj = a.oznRj) "
				        + "left join Komitent kom on kom.sfrKomitent = a.sfrKomitent "
				        + "FULL JOIN (SELECT "
				        + "			t.iddok AS id, "
				        + "			SUM(CASE  "
				        + "				WHEN t.vrsta = 'PDV' THEN t.iznos  "
				        + "				ELSE 0  "
				        + "			END) AS PDV,  "
				        + "			SUM(CASE  "
				        + "				WHEN (t.ozntargr='T1') AND t.vrsta = 'PDV' THEN t.osnovica  "
				        + "				ELSE 0  "
				        + "			END) AS T1osn, "
				        + "			SUM(CASE  "
				        + "				WHEN (t.ozntargr='T1') AND t.vrsta = 'PDV' THEN t.iznos  "
				        + "				ELSE 0  "
				        + "			END) AS T1pdv,  "
				        + "			SUM(CASE  "
				        + "				WHEN (t.ozntargr='T2') AND t.vrsta = 'PDV' THEN t.osnovica  "
				        + "				ELSE 0  "
				        + "			END) AS T2osn, "
				        + "			SUM(CASE  "
				        + "				WHEN (t.ozntargr='T2') AND t.vrsta = 'PDV' THEN t.iznos  "
				        + "				ELSE 0  "
				        + "			END) AS T2pdv,      "
				        + "			SUM(CASE "
				        + "				WHEN (t.ozntargr='U1') AND t.vrsta = 'PDV' THEN t.osnovica "
				        + "				ELSE 0  "
				        + "			END) AS U1osn,"
				        + "			SUM(CASE "
				        + "				WHEN (t.ozntargr='U1') AND t.vrsta = 'PDV' THEN t.iznos "
				        + "				ELSE 0  "
				        + "			END) AS U1pdv,"
				        + "			SUM(CASE "
				        + "				WHEN (t.ozntargr='U2') AND t.vrsta = 'PDV' THEN t.osnovica "
				        + "				ELSE 0  "
				        + "			END) AS U2osn,"
				        + "			SUM(CASE "
				        + "				WHEN (t.ozntargr='U2') AND t.vrsta = 'PDV' THEN t.iznos "
				        + "				ELSE 0  "
				        + "			END) AS U2pdv,"
				        + "			SUM(CASE "
				        + "				WHEN (t.ozntargr='U0') AND t.vrsta = 'PDV' THEN t.osnovica "
				        + "				ELSE 0  "
				        + "			END) AS U0osn,"
				        + "			SUM(CASE "
				        + "				WHEN (t.ozntargr='T0') AND t.vrsta = 'PDV' THEN t.osnovica "
				        + "				ELSE 0  "
				        + "			END) AS T0osn,"
				        + "			    "
				        + "		SUM(CASE "
				        + "				WHEN T.TIP = 'U' AND t.vrsta = 'PDV' THEN t.iznos "
				        + "				ELSE 0 "
				        + "			END) AS PDVULAZ, "
				        + "			SUM(CASE "
				        + "				WHEN T.TIP = 'UK' AND t.vrsta = 'PDV' THEN t.iznos "
				        + "				ELSE 0 "
				        + "			END) AS PDVUKALK	"
				        + "		FROM "
				        + "			dokument a, dtaksa t "
				        + "		WHERE "
				        + "			a.arhiviran = 1 AND NOT a.rbrdok = -1 "
				        + "			AND t.iddok = a.iddok AND t.vrsta = 'PDV' "
				        + "		GROUP BY "
				        + "			a.iddok, "
				        + "			t.iddok)X ON X.ID = A.IDDOK "
				        + "FULL JOIN (SELECT  "
				        + "			a.iddok AS id, "
				        + "			SUM(CASE  "
				        + "				WHEN t.vrsta = 'PDV' THEN t.iznos  "
				        + "				ELSE 0  "
				        + "			END) AS PDV "
				        + "		FROM  "
				        + "			kalkulacija a, KALKULACIJA B, dtaksa t  "
				        + "		WHERE"
				        + "			b.idkalkulacija = A.IDDOK and b.IDDOK = t.iddok "
				        + "		GROUP BY "
				        + "			a.iddok)Y ON Y.ID = A.IDDOK "
				        + "WHERE ((a.tip IN ('"
				        + TipDokumentConfig.get().FAKTURA
				        + "', '"
				        + TipDokumentConfig.get().FAKTURA_USLUGA
				        + "', '"
				        + TipDokumentConfig.get().FAKTURA_SERVISA
				        + "' ) AND "
				        + " rj.gtip NOT IN ('E', 'EL') ) "
				        + " OR (a.tip ='"
				        + TipDokumentConfig.get().RACUN_DOBAVLJACA
				        + "' and a.podTip != 'PODTIP_NE_IDE_U_PK1') "
				        + " OR (a.tip ='"
				        + TipDokumentConfig.get().VAN_ANALITIKE
				        + "' and a.podTip != 'PODTIP_NE_IDE_U_PK1') "
				        + " OR a.tip IN ('"
				        + TipDokumentConfig.get().NIVELACIJA
				        + "', '"
				        + TipDokumentConfig.get().FAKTURA_INTERNI_RACUN
				        + "', '"
				        + TipDokumentConfig.get().FISKALNI_IZVESTAJ
				        + "', '"
				        + TipDokumentConfig.get().POPIS
				        + "', '"
				        + TipDokumentConfig.get().IZVOD_BANKE
				        + "', '"
				        + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE
				        + "', '"
				        + TipDokumentConfig.get().PK1_DOKUMENT
				        + "', '"
				        + TipDokumentConfig.get().KALKULACIJA
				        + "' )) "
				        + "AND a.arhiviran = 1 AND NOT a.rbrdok = -1 AND "
				        + "NOT a.podtip = 'POCETNO' AND a.datprometa >= '"
				        + pzdate1.getVal()
				        + "' AND a.datprometa <= '"
				        + pzdate2.getVal()
				        + "' " + "ORDER BY a.datprometa, a.iddok";

				// Column positions are fixed by the SELECT and read by index in
				// createPrihodRashod: 0 iddok, 1 oznrj, 2 datprometa, 3 tip, 4 podtip, 5
				// ozndokumenta, 7 storno, 8 sfrkomitent, 9 sa_porezom, 10 iznos_bez_poreza, 11 to
				// 18 the T1, T2, U1, T0 and U0 sums, 19 iznos, 20 nivelacija difference, 21
				// nabavnavrednost, 22 prodvrednost, 23 Y.PDV, 24 rbroj, 25 razluceni, 26 PDVULAZ,
				// 27 PDVUKALK, 28 and 29 dbl1 and dbl2, 30 kalkulacija pdv, 39 and 40 the U2 sums.
				// Adding or moving a column shifts every later index.
				Query query = em.createNativeQuery(que);
				// With this EclipseLink hint, getSingleResult returns a ScrollableCursor instead
				// of a row, and the cast below depends on that.
				query.setHint("eclipselink.cursor.scrollable", "True");

				ScrollableCursor result = (ScrollableCursor) query.getSingleResult();
				result.size();
				rows = new ArrayList<Object[]>();

				// The cursor is drained into rows on the worker thread, and done() publishes them
				// as lista. getDok searches lista when a PK1 entry is built from a selected row.
				while (result.hasNext()) {
					rows.add((Object[]) result.next());
				}
				// The drained cursor is still returned. done() stores it in cursor and passes it
				// to the table model, and it stays open until the next query or until the window
				// closes.
				return result;
			}

			@Override
			protected void done() {

				layerUI.setLocked(false);
				try {
					// get() rethrows a failure of doInBackground as ExecutionException, which the
					// catch below handles, so in that case lista and the table keep the previous
					// query's data.
					cursor = this.get();
					lista = rows;

					System.out.println(cursor.size());

					try {
						tableModel = new PzTableModelKnjigaPrihodaRashoda(cursor);
					} catch (Exception e) {
						e.printStackTrace();
						PzMysqlExceptionHandler.handle(instance, e);
					}

					pzTable.setModel(tableModel);
					spPriRas.setViewportView(pzTable);
					// Auto-resize is turned off so the columns keep their own widths and the
					// scroll pane scrolls horizontally instead.
					pzTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

				} catch (InterruptedException e) {
					// An interrupted get is only printed, and the table is left as it was.
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
					PzMysqlExceptionHandler.handle(instance, e);
				}
			}

		};
		worker.execute();

		return cursor;
	}

	/**
	 * Dispatches on the event source. Izmena does nothing when no row is selected, while Slika
	 * Dokumenta checks the selection itself and tells the user.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(pztlbrcnSlika)) {
			onSlikaDokumentaPressed();
		} else if (e.getSource().equals(pzBtn)) {
			onOkPressed();
		} else if (e.getSource().equals(pztlbrcnDodaj)) {
			onInsertPressed(true);
		} else if (e.getSource().equals(pztlbrcnIzmena)) {
			if (pzTable.getSelectedRow() != -1) {
				onInsertPressed(false);
			}
		} else if (e.getSource().equals(pztlbrcnStampanje)) {
			showReport();
		}
	}

	/*
	 * Opens the dialog for adding or editing a document
	 * 
	 * @param insert: Boolean value - shows if we want insert new document or
	 * edit something
	 */
	private void onInsertPressed(boolean insert) {
		// Passes state to Dodavanje through session parameters: update tells insert from edit, tip
		// holds the document type (empty for insert), and prihodrashod holds the entry to edit.
		// tableUpdate is reset to false first, so only Dodavanje can request a reload.
		getSession().putParameter("tableUpdate", false);
		if (insert) {
			getSession().putParameter("tip", "");
			getSession().putParameter("update", false);
		} else {

			/*
			 * Passes parameters to dialog and open is
			 */
			getSession().putParameter("update", true);
			// Column 25 of the table model is read as the document id, which ties this to the
			// column order of PzTableModelKnjigaPrihodaRashoda. convertRowIndexToModel maps the
			// selected view row to its model row when the view is sorted.
			Integer iddok = (Integer) pzTable.getModel().getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()),
			        25);
			PzDokument d = null;
			Knjigaprihodarashoda pr = null;
			try {
				d = PzEntityManager.find(Dokument.class, iddok);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A document that is not yet a PK1 entry gets a new, unsaved Knjigaprihodarashoda
			// built from its row in lista; an existing PK1 entry is loaded by the same id.
			if (!d.getTip().equals(TipDokumentConfig.get().PK1_DOKUMENT)) {
				pr = createPrihodRashod(d);
			} else {
				try {
					pr = PzEntityManager.find(Knjigaprihodarashoda.class, d.getIdDok());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			getSession().putParameter("tip", d.getTip());
			getSession().putParameter("prihodrashod", pr);

		}

		// tableUpdate is read after showDialog returns; if Dodavanje set it to true, doClick
		// re-runs the query through actionPerformed.
		showDialog(Dodavanje.class);
		if ((Boolean) getSession().getParameter("tableUpdate"))
			pzBtn.doClick();
	}

	/**
	 * Prints the table as a Jasper report, with the current firm as the only element of the data
	 * vector and TEKUCA_GODINA as a parameter. The user picks a left or right page, and any answer
	 * other than leva opens the right-side layout. If the firm or year lookup fails, the error is
	 * printed and the value stays null.
	 */
	private void showReport() {
		// parameter for report that show actual firm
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
		try {
			data.add(firma);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("TEKUCA_GODINA", godina);

		PzTableDataSource ds = new PzTableDataSource(pzTable, data);
		try {
			Vector<String> choices = new Vector<String>();
			choices.add("leva");
			choices.add("desna");

			String result = PzDialogChoice.showPzDialogChoice(this, choices, "Izbor strane(desna ili leva)",
			        PzDialogChoice.TYPE_RADIOBUTTON);

			if (result.equals("leva")) {

				PzReportManager.createAndShowReport(this, ds,
				        "rs/evvinor/reports/compiled/knjigaPrihodaiRashoda.jasper", params, "kp1_leva",
				        PzReportManager.REPORT_TYPE_JASPER);
			} else {
				PzReportManager.createAndShowReport(this, ds,
				        "rs/evvinor/reports/compiled/knjigaPrihodaiRashoda1.jasper", params, "kp1_desna",
				        PzReportManager.REPORT_TYPE_JASPER);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Action performed on "Ok" button in GUI
	 */
	private void onOkPressed() {
		// Each press starts a new query; fillInTheInfo closes the previous cursor before its
		// worker starts.
		fillInTheInfo();
	}

	/*
	 * Action performed on slika dokumenta button
	 */
	private void onSlikaDokumentaPressed() {
		// Without a selection the user gets an info message and nothing else happens. Otherwise
		// the document whose id is in model column 25 is looked up and shown through
		// PzReportManager.
		if (pzTable.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info",
			        JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		Integer iddok = (Integer) pzTable.getModel()
		        .getValueAt(pzTable.convertRowIndexToModel(pzTable.getSelectedRow()), 25);
		PzDokument d = null;
		try {
			d = PzEntityManager.find(Dokument.class, iddok);
		} catch (Exception e) {
			e.printStackTrace();
		}
		PzReportManager.createAndShowReport(this, d);
	}

	/**
	 * Releases the entity manager and the cursor of the last query before the normal closing steps
	 * run.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		if (em != null)
			em.close();
		if (cursor != null)
			cursor.close();
		super.thisWindowClosing(evt);
	}

	/**
	 * Builds an archived PK1 entry from the document's row in lista rather than from the entity.
	 * It copies the header fields, turns null numeric columns into zero and null strings into
	 * empty ones, and fills the value1 to value7 slots by document type. The entry is returned
	 * without being persisted, and a type that matches no branch gets only the header fields.
	 */
	private Knjigaprihodarashoda createPrihodRashod(PzDokument dokument) {
		Knjigaprihodarashoda pr = null;
		// The index reads below need a row, and getDok returns null when the id is not in lista,
		// so the document must come from the last finished query.
		Object[] dok = getDok(dokument.getIdDok());
		Integer dokId = (Integer) dok[0];
		String rj = (String) (dok[1]);
		String tipDokumenta = (String) (dok[3] == null ? "" : dok[3]);
		Integer storno = (Integer) (dok[7] == null ? 0 : dok[7]);
		Date datum = (Date) (dok[2]);
		String oznDokumenta = (String) (dok[5] == null ? "" : dok[5]);
		String sfrkomitent = (String) (dok[8] == null ? "" : dok[8]);
		String podTip = (String) (dok[4] == null ? "" : dok[4]);
		Integer rbroj = (Integer) (dok[24]);
		Integer iddok = (Integer) (dok[0]);
		RuleKnjigaPrihodaiRashoda.getDocumentOpis(tipDokumenta, datum, oznDokumenta, sfrkomitent, rbroj, rj, storno,
		        podTip, iddok);

		Integer saPorezom = (Integer) (dok[9] == null ? 0 : dok[9]);
		BigDecimal iznosBezPoreza = (BigDecimal) (dok[10] == null ? BigDecimal.ZERO : dok[10]);
		BigDecimal iznos = (BigDecimal) (dok[19] == null ? BigDecimal.ZERO : dok[19]);
		BigDecimal t1osn = (BigDecimal) (dok[11] == null ? BigDecimal.ZERO : dok[11]);
		BigDecimal t2osn = (BigDecimal) (dok[13] == null ? BigDecimal.ZERO : dok[13]);
		BigDecimal t0osn = (BigDecimal) (dok[17] == null ? BigDecimal.ZERO : dok[17]);
		BigDecimal u1osn = (BigDecimal) (dok[15] == null ? BigDecimal.ZERO : dok[15]);
		BigDecimal u1pdv = (BigDecimal) (dok[16] == null ? BigDecimal.ZERO : dok[16]);
		BigDecimal u0osn = (BigDecimal) (dok[18] == null ? BigDecimal.ZERO : dok[18]);
		BigDecimal t1pdv = (BigDecimal) (dok[12] == null ? BigDecimal.ZERO : dok[12]);
		BigDecimal t2pdv = (BigDecimal) (dok[14] == null ? BigDecimal.ZERO : dok[14]);
		BigDecimal u2osn = (BigDecimal) (dok[39] == null ? BigDecimal.ZERO : dok[39]);
		BigDecimal u2pdv = (BigDecimal) (dok[40] == null ? BigDecimal.ZERO : dok[40]);
		// Names differ from the SELECT aliases: razlikauceni is the nivelacija value difference
		// (column 20), pdvTroskovi is Y.PDV (23), pdv is the kalkulacija pdv text (30), and
		// tekuciU and tekuciI are Opstidokument dbl1 and dbl2.
		BigDecimal razlikauceni = (BigDecimal) (dok[20] == null ? BigDecimal.ZERO : dok[20]);
		BigDecimal nabavnaVrednost = (BigDecimal) (dok[21] == null ? BigDecimal.ZERO : dok[21]);
		BigDecimal prodajnaVrednost = (BigDecimal) (dok[22] == null ? BigDecimal.ZERO : dok[22]);
		BigDecimal pdvTroskovi = (BigDecimal) (dok[23] == null ? BigDecimal.ZERO : dok[23]);
		BigDecimal razlikauceniKalkulacija = (BigDecimal) (dok[25] == null ? BigDecimal.ZERO : dok[25]);
		BigDecimal pdvUlazKalkulacija = (BigDecimal) (dok[26] == null ? BigDecimal.ZERO : dok[26]);
		BigDecimal pdvUkalkulisaniKalkulacija = (BigDecimal) (dok[27] == null ? BigDecimal.ZERO : dok[27]);
		BigDecimal tekuciU = (BigDecimal) (dok[28] == null ? BigDecimal.ZERO : dok[28]);
		BigDecimal tekuciI = (BigDecimal) (dok[29] == null ? BigDecimal.ZERO : dok[29]);
		String pdv = (String) (dok[30] == null ? "" : dok[30]);
		BigDecimal dbl3 = (BigDecimal) (dok[31] == null ? BigDecimal.ZERO : dok[31]);
		BigDecimal dbl4 = (BigDecimal) (dok[32] == null ? BigDecimal.ZERO : dok[32]);
		BigDecimal dbl5 = (BigDecimal) (dok[33] == null ? BigDecimal.ZERO : dok[33]);
		BigDecimal dbl6 = (BigDecimal) (dok[34] == null ? BigDecimal.ZERO : dok[34]);
		BigDecimal dbl7 = (BigDecimal) (dok[35] == null ? BigDecimal.ZERO : dok[35]);
		String dbl8 = (String) (dok[36] == null ? "" : dok[36]);

		// ukupanprihod is never changed, so each value7 below equals the single amount added to
		// it.
		BigDecimal ukupanprihod = BigDecimal.ZERO;
		pr = new Knjigaprihodarashoda();
		pr.setArhiviran((short) 1);
		pr.setTip(TipDokumentConfig.get().PK1_DOKUMENT);
		pr.setStorno(storno);
		pr.setOznDokumenta(oznDokumenta);
		pr.setDatum(datum);
		pr.setOriginalDok(dokument.getIdDok());
		// Each lookup here opens and closes its own EntityManager instead of using em.
		pr.setRadnajedinica(rj == null ? null : PzEntityManager.find(Radnajedinica.class, new RadnajedinicaPK("0", rj)));
		pr.setIznos(iznos);
		pr.setIznosBezPoreza(iznosBezPoreza);
		pr.setKomitent(sfrkomitent == null ? null : PzEntityManager.find(Komitent.class, sfrkomitent));
		pr.setrBroj(rbroj);
		pr.setSaPorezom(saPorezom != null ? saPorezom : -1);
		// popunjava vrednosti u zavisnosti od tipa dokumenta sa kojeg kopira

		if (dokument.getTip().equals(TipDokumentConfig.get().FAKTURA)) {
			pr.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA);
			pr.setValue1(t1osn.add(t1pdv).doubleValue());
			pr.setValue2(t2osn.add(t2pdv).doubleValue());
			pr.setValue3(u1osn.add(u1pdv).add(u2pdv).add(u2osn).doubleValue());
			pr.setValue4(u0osn.doubleValue());
			pr.setValue5(t1pdv.add(t2pdv).add(u1pdv).add(u2pdv).doubleValue());
			if (saPorezom.equals(0)) {
				pr.setValue6(iznosBezPoreza.doubleValue());
				pr.setValue7(ukupanprihod.add(iznosBezPoreza).doubleValue());
			}
		} else if (dokument.getTip().equals(TipDokumentConfig.get().FAKTURA_INTERNI_RACUN)) {
			pr.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_INTERNI_RACUN);
			pr.setValue1(t1osn.add(t1pdv).doubleValue());
			pr.setValue2(t2osn.add(t2pdv).doubleValue());
			pr.setValue3(u1osn.add(u1pdv).add(u2pdv).add(u2osn).doubleValue());
			pr.setValue4(u0osn.doubleValue());
			pr.setValue5(t1pdv.add(t2pdv).add(u1pdv).add(u2pdv).doubleValue());
			if (saPorezom.equals(0)) {
				pr.setValue6(iznosBezPoreza.doubleValue());
				pr.setValue7(ukupanprihod.add(iznosBezPoreza).doubleValue());
			}
		} else if (dokument.getTip().equals(TipDokumentConfig.get().FAKTURA_USLUGA)) {
			pr.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_USLUGA_PK1);
			pr.setValue1(t1osn.add(t1pdv).doubleValue());
			pr.setValue2(t2osn.add(t2pdv).doubleValue());
			pr.setValue3(u1osn.add(u1pdv).add(u2pdv).add(u2osn).doubleValue());
			pr.setValue5(t1pdv.add(t2pdv).add(u1pdv).add(u2pdv).doubleValue());
			pr.setValue7(ukupanprihod.add(iznos).doubleValue());
			if (saPorezom.equals(0)) {
				// Without a U0 sum (null or zero in the row) iznos fills value4.
				pr.setValue4(u0osn.signum() == 0 ? iznos.doubleValue() : u0osn.doubleValue());
			}
		} else if (dokument.getTip().equals(TipDokumentConfig.get().FAKTURA_SERVISA)) {
			// Servis invoices put total tax in value3, where the other invoice branches put the U1
			// and U2 sums, and they set no value4 or value5.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_FAKTURA_SERVISA_PK1);
			pr.setValue1(t1osn.add(t1pdv).doubleValue());
			pr.setValue2(t2osn.add(t2pdv).doubleValue());
			pr.setValue3(t1pdv.add(t2pdv).add(u1pdv).add(u2pdv).doubleValue());
		} else if (dokument.getTip().equals(TipDokumentConfig.get().FISKALNI_IZVESTAJ)) {
			// Fiscal reports use the regular invoice sums for value1 to value5 but never fill
			// value6 or value7.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_FISKALNI_IZVESTAJ_PK1);
			pr.setValue1(t1osn.add(t1pdv).doubleValue());
			pr.setValue2(t2osn.add(t2pdv).doubleValue());
			pr.setValue3(u1osn.add(u1pdv).add(u2osn).add(u2pdv).doubleValue());
			pr.setValue4(u0osn.doubleValue());
			pr.setValue5(t1pdv.add(t2pdv).add(u1pdv).add(u2pdv).doubleValue());
		} else if (dokument.getTip().equals(TipDokumentConfig.get().KALKULACIJA)) {
			// Kalkulacija stores purchase value, selling value, razluceni, PDVULAZ plus Y.PDV (for
			// example 150 + 30 = 180) and PDVUKALK in value1 to value5.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_KALKULACIJA_PK1);
			pr.setValue1(nabavnaVrednost.doubleValue());
			pr.setValue2(prodajnaVrednost.doubleValue());
			pr.setValue3(razlikauceniKalkulacija.doubleValue());
			pr.setValue4((pdvUlazKalkulacija.add(pdvTroskovi)).doubleValue());
			pr.setValue5(pdvUkalkulisaniKalkulacija.doubleValue());
		} else if (dokument.getTip().equals(TipDokumentConfig.get().RACUN_DOBAVLJACA)) {
			// For a supplier invoice, pdvprethodni is PDVULAZ plus Y.PDV. value1 holds it only
			// when the pdv column reads SA_PRAVOM, while value2 always gets iznos minus it, for
			// example 1200 - 200 = 1000.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_RACUN_DOBAVLJACA_PK1);
			pr.setStrVal1(podTip);
			pr.setStrVal2(pdv);
			double pdvprethodni = pdvUlazKalkulacija.add(pdvTroskovi).doubleValue();
			if (pdv.equals("SA_PRAVOM")) {
				pr.setValue1(pdvprethodni);
			}
			pr.setValue2(iznos.doubleValue() - pdvprethodni);
		} else if (dokument.getTip().equals(TipDokumentConfig.get().VAN_ANALITIKE)) {
			// Van analitike uses absolute amounts, so a row with iznos -500 stores 500 in both
			// iznos and value2; value1 follows the same SA_PRAVOM rule as supplier invoices.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_VAN_ANALITIKE_PK1);
			pr.setStrVal1(podTip);
			pr.setIznos(iznos.abs());
			pr.setStrVal2(pdv);
			double pdvprethodni = pdvUlazKalkulacija.add(pdvTroskovi).doubleValue();
			if (pdv.equals("SA_PRAVOM")) {
				pr.setValue1(pdvprethodni);
			}
			pr.setValue2(iznos.abs().doubleValue());
		} else if (dokument.getTip().equals(TipDokumentConfig.get().NIVELACIJA)) {
			// Nivelacija puts the value difference in value1 and value2, and T1 plus T2 tax in
			// value3.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_NIVELACIJA_PK1);
			pr.setValue1(razlikauceni.doubleValue());
			pr.setValue2(razlikauceni.doubleValue());
			pr.setValue3((t1pdv.add(t2pdv)).doubleValue());
		} else if (dokument.getTip().equals(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE)) {
			// Uses the same mapping as the KALKULACIJA branch, with its own subtype.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_ZAPISNIK_OTPREMNICE_PK1);
			pr.setValue1(nabavnaVrednost.doubleValue());
			pr.setValue2(prodajnaVrednost.doubleValue());
			pr.setValue3(razlikauceniKalkulacija.doubleValue());
			pr.setValue4((pdvUlazKalkulacija.add(pdvTroskovi)).doubleValue());
			pr.setValue5(pdvUkalkulisaniKalkulacija.doubleValue());
		} else if (dokument.getTip().equals(TipDokumentConfig.get().POPIS)) {
			// Popis stores dbl1 minus dbl2 in three slots, for example 300 - 120 = 180 in each.
			pr.setPodTip(TipDokumentConfig.get().PODTIP_POPIS_PK1);
			pr.setValue1((tekuciU.subtract(tekuciI)).doubleValue());
			pr.setValue2((tekuciU.subtract(tekuciI)).doubleValue());
			pr.setValue3((tekuciU.subtract(tekuciI)).doubleValue());
		} else if (dokument.getTip().equals(TipDokumentConfig.get().IZVOD_BANKE)) {
			pr.setPodTip(TipDokumentConfig.get().PODTIP_IZVOD_BANKE_PK1);
			// Bank statements load the Izvodbanke entity only for its account number; value1 and
			// value2 take dbl1 and dbl2 unchanged.
			Izvodbanke izvod = PzEntityManager.find(Izvodbanke.class, iddok);
			pr.setStrVal1(izvod.getBrRacuna());
			pr.setValue1(tekuciU.doubleValue());
			pr.setValue2(tekuciI.doubleValue());
		}
		return pr;
	}

	/**
	 * Searches lista linearly for the first row whose column 0 equals iddok and returns null when
	 * none does. Unboxing the Integer compares by value, and the cast expects the driver to return
	 * iddok as an Integer. It needs a finished query, since lista is null before one completes.
	 */
	private Object[] getDok(int iddok) {
		Object[] dok = null;
		lista.size();
		for (Iterator<Object[]> iterator = lista.iterator(); iterator.hasNext();) {
			Object[] row = iterator.next();
			if ((Integer) row[0] == iddok) {
				dok = row;
				break;
			}

		}

		return dok;
	}

}

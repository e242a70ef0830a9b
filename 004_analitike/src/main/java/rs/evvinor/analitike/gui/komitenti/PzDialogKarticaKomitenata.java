/*
 * Shows an analytic ledger card for one business partner, as customer or as supplier, in a dialog
 * with a toolbar, a status bar and a summary panel. The partner and card type come either from
 * showKarticaKomitenta or from the selection dialog in shouldBeShown. Both paths store them in
 * static fields before calling fillInTheInfo. That method runs native SQL through a fresh
 * EntityManager, wraps the resulting scrollable cursor in the table model, and fills the shared
 * data map with totals, the advance balance and foreign currency figures that KarticaKomitentaBody
 * renders. Toolbar buttons dispatch by action command to handlers that open the selected row's
 * document, booking entry, guarantees, interest calculation or a printed report.
 */
package rs.evvinor.analitike.gui.komitenti;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

import javax.imageio.ImageIO;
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
import javax.swing.SwingWorker;
import javax.swing.border.SoftBevelBorder;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.PzFinansijeManager;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.IzborKomitenta;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.IzborValute;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.KarticaKomitentaBody;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.PzCellRendererKarticaKomitenta;
import rs.evvinor.analitike.tableModels.PzTableModelKarticaKomitenta;
import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Fiskalniracun;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzDialogJournal;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.komintenti.Garancije;
import rs.evvinor.sifarnici.util.UpitUPodatke;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.util.PzCacheUtility;
import rs.evvinor.util.PzDateUtility;

/**
 * Button events of the toolbar arrive through actionPerformed; most state lives in instance fields
 * that every refresh overwrites.
 */
public class PzDialogKarticaKomitenata extends PzDialog {

	/**
	 * Card type codes accepted by showKarticaKomitenta; any other byte makes it throw. They are
	 * public, static and not final, so the comparisons there use whatever values the fields hold
	 * at call time.
	 */
	public static byte KARTICA_KUPCA = 0;
	public static byte KARTICA_DOBAVLJACA = 1;
	
	private static final long serialVersionUID = 1L;
	private JToolBar toolbar;
	private PzToolBarIcon icnUpitUNalog;
	private PzToolBarIcon icnNadjiDokument;
	private JLabel lblstatus;
	private PzStatusBar pzStatusBar;
	private JScrollPane jScrollPane1;
	private PzScrollableTable table;
	private JPanel pzPanel1;
	private PzToolBarIcon icnGarancije;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnSlikaDokumenta;
	private String rtitle;
	/**
	 * Static, so the selected partner and the selection settings are shared by every instance of
	 * this dialog; each call to showKarticaKomitenta or shouldBeShown overwrites them before
	 * fillInTheInfo reads them.
	 */
	private static Komitent komitent;
	private static IzborKomitenta izborKomitenta;
	/**
	 * Scrollable result of the card query that backs the table model; it is closed before each
	 * re-query and when the window closes.
	 */
	private ScrollableCursor cursor;
	private PzTableModelKarticaKomitenta model;
	private PzEntity firma;
	
	/**
	 * Advance balance summed per card type in fillInTheInfo, zero when no advance documents match;
	 * it is subtracted from the balance and passed to the printed report.
	 */
	private BigDecimal avans;
	private PzToolBarIcon icnObracunKamate;
	/**
	 * Taken anew on each fillInTheInfo call after any previous one is closed, and closed again
	 * once the queries have run.
	 */
	private EntityManager em;
	/**
	 * Currency code used as Kurs.oznvaluta in every rate lookup; starts as EUR and is replaced
	 * through the currency button, with an empty string when the user picks nothing.
	 */
	private String valuta = "EUR";
	private PzToolBarIcon icnValuta;
	private JLabel lblstranaValuta;
	/**
	 * Values shown by KarticaKomitentaBody: partner details, totals, foreign currency figures and
	 * the monthly buckets; the same map object is passed to updateData each time.
	 */
	private HashMap<String, Object> data;
	private PzPanel pzPanel1_1;
	private PzToolBarIcon icnFold;
	/**
	 * Today's middle rate for valuta, or null when the lookup finds no row or fails.
	 */
	private BigDecimal valutaDanas;
	private PzToolBarIcon icnStampaValuta;
	private SwingWorker<ScrollableCursor, Object> worker;
	/**
	 * Shared by getMonth and getYear, which both set its time before reading a field.
	 */
	private final Calendar cal = Calendar.getInstance();
	private PzToolBarIcon icnUpitUPodatke;

	/**
	 * The table model receives this dialog in its constructor, so it can read the chosen currency
	 * through this getter.
	 */
	public String getValuta() {
		return valuta;
	}
	
	/**
	 * Both constructors build the full component tree; data is loaded later, by shouldBeShown or
	 * showKarticaKomitenta.
	 */
	public PzDialogKarticaKomitenata(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogKarticaKomitenata(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Opens the card for a partner the caller already has, bypassing the selection dialog. It
	 * builds an IzborKomitenta set to show all documents and set to the requested side, stores it
	 * and the partner in the static fields, and only then fills, sizes and shows the dialog. A
	 * null partner or a type other than the two constants throws before anything is shown, though
	 * the dialog instance has already been constructed.
	 */
	public static void showKarticaKomitenta(PzDialog dialog, Komitent izabraniKomitent, byte kupacDobavljac) throws Exception {
		PzDialogKarticaKomitenata kartica = new PzDialogKarticaKomitenata(dialog);
		if(izabraniKomitent != null) {
			izborKomitenta = new IzborKomitenta(true);
			izborKomitenta.setKupac(true);
			izborKomitenta.setKomitent(izabraniKomitent);
			izborKomitenta.setPrikazSve(true);
			// The kupac flag set above is overwritten here, so the final side depends only on
			// kupacDobavljac; any value other than KARTICA_DOBAVLJACA yields a customer selection.
			if(kupacDobavljac == PzDialogKarticaKomitenata.KARTICA_DOBAVLJACA) {
				izborKomitenta.setDobavljac(true);
				izborKomitenta.setKupac(false);
			} else {
				izborKomitenta.setDobavljac(false);
				izborKomitenta.setKupac(true);				
			}
			komitent = izabraniKomitent;
			if(kupacDobavljac == PzDialogKarticaKomitenata.KARTICA_KUPCA) {
				kartica.rtitle = "kupca";
			} else if(kupacDobavljac == PzDialogKarticaKomitenata.KARTICA_DOBAVLJACA) {
				kartica.rtitle = "dobavljača";
			} else {
				throw new Exception("Prosledjena je losa vrednost za kupacDobavljac, koristiti staticke vrednosti klase.");
			}
			// fillInTheInfo reads the static fields, so they must be assigned before this call.
			kartica.fillInTheInfo();
			kartica.restoreSize();
			kartica.setVisible(true);
			
		} else {
			throw new Exception("Komitent ne moze biti null vrednost!");
		}
	}

    @Override
	public void actionPerformed(ActionEvent e) {
    	try {
			String actionCommand = ((PzButton)e.getSource()).getActionCommand();
			if(actionCommand.equals("stampa")) {
				onStampaPressed();
			} else if(actionCommand.equals("garancije")) {
				onGarancijePressed();
			} else if(actionCommand.equals("upitunalog")) {
				onUpitUNalogPressed();
			} else if(actionCommand.equals("obracunkamate")) {
				onObracunKamatePressed();
			} else if (actionCommand.equals("nadjidokument")) {
				onNadjiDokumentPressed();
			} else if (actionCommand.equals("slikadokumenta")) {
				onSlikaDokumentaPressed();
			} else if (actionCommand.equals("valuta")) {
				onValutaPressed();
			} else if (actionCommand.equals("prikazi")) {
				onInfoPressed();
			} else if (actionCommand.equals("stampaV")) {
				onStampaVPressed();
			} else if (actionCommand.equals("upitUPodatke")) {
				onUpitUPodatkePressed();
			}
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
    }

    /**
     * pzPanel1 is always created as KarticaKomitentaBody in initGUI, so the cast holds.
     */
    private void onInfoPressed() {
        ((KarticaKomitentaBody)pzPanel1).foldInfo();
    }

    /**
     * Rebuilds the whole card, rerunning every query with the new code. A cancelled choice leaves
     * the empty string, so rate lookups then run with an empty currency code.
     */
    private void onValutaPressed() {
    	valuta = IzborValute.getValutaFromUser(this);
    	if(valuta == null) {
    		valuta = "";
    	}
    	fillInTheInfo();
    	
	}

	/**
	 * The view row is converted to a model row because the table may be sorted, and the idDok
	 * column is looked up by name. Fiscal receipt invoices go to prikaziFiskalniRacun; all other
	 * documents go to the report manager. Lookup failures are reported and stop the action.
	 */
	private void onSlikaDokumentaPressed() {
		if(table.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		} 
		Integer iddok = (Integer)table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), table.getColumnByName("idDok").getModelIndex());

		PzDokument dokument = null;
		try {
			dokument = PzEntityManager.find(Dokument.class, iddok);
			// Both type and subtype must match; the literal is on the left, so a null type or
			// subtype gives false rather than an exception.
			if("FAKTURA".equals(dokument.getTip()) && "FISKALNI_RACUN".equals(dokument.getPodTip())) {
				prikaziFiskalniRacun(dokument.getOznDokumenta());
				return;
			} 
		} catch (Exception e) {
			e.printStackTrace();
			PzMysqlExceptionHandler.handle(this, e);
			return;
		}
		// Reached only for non-fiscal documents, since fiscal ones return earlier.
		PzReportManager.createAndShowReport(this, dokument);
	}

    /**
     * Finds the fiscal receipt whose lpfrBroj equals the document number, using its own
     * EntityManager that the finally block closes even when the query fails. An empty result makes
     * get(0) throw, and that exception reaches the caller's handler.
     */
    private void prikaziFiskalniRacun(String pfrBroj) throws Exception {
		Fiskalniracun racun;
		EntityManager fiskalniEm = PzEntityManager.getEm();
		try {
			racun = (Fiskalniracun) fiskalniEm.createQuery("SELECT d FROM Fiskalniracun d WHERE d.lpfrBroj = :lpfrBroj")
					.setParameter("lpfrBroj", pfrBroj)
					.getResultList().get(0);
		} finally {
			if (fiskalniEm.isOpen()) {
				fiskalniEm.close();
			}
		}
		// split("T")[0] keeps the text before the first T, or the whole string when there is none,
		// and that value selects the journal directory; a PNG named after the receipt number is
		// looked for there.
		File dir = PzCacheUtility.getJournalDir(racun.getLpfrVreme().split("T")[0]);
		File file = new File(dir.getAbsolutePath() + File.separator + pfrBroj + ".png");
		if(!file.exists()) {
			PzReportManager.createAndShowReport(this, racun);
		} else {
			BufferedImage receipt = ImageIO.read(file);
			// PzDialogJournal reads the image and the number from the session, so both parameters
			// are set before showDialog.
			getSession().putParameter("RECEIPT", receipt);
			getSession().putParameter("PFR-BROJ", pfrBroj);
			showDialog(PzDialogJournal.class);
		}
	}

	/**
	 * Builds the layout: status bar south, toolbar north, and in the centre a KarticaKomitentaBody
	 * that wraps the inner panel holding the table's scroll pane. The table is created here but
	 * attached to the scroll pane only by fillInTheInfo. Any exception during construction is
	 * printed, and the dialog stays partly built.
	 */
	private void initGUI() {
		this.data = new HashMap<String, Object>();
		try {
			this.setTitle("Analitička kartica komitenta");
			this.setLocationByPlatform(true);
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setPreferredSize(new java.awt.Dimension(1093, 722));
			{
				pzStatusBar = new PzStatusBar();
				getContentPane().add(pzStatusBar, BorderLayout.SOUTH);
				pzStatusBar.setPreferredSize(new java.awt.Dimension(922, 25));
				{
					lblstatus = new JLabel();
					// This second label shows the display currency; fillInTheInfo sets its text.
					this.lblstranaValuta = new JLabel();
					pzStatusBar.add(lblstatus);
					pzStatusBar.add(lblstranaValuta);
					lblstatus.setName("lblstatus");
				}
			}
			{
				toolbar = new JToolBar();
				getContentPane().add(toolbar, BorderLayout.NORTH);
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbar.setLayout(toolbarLayout);
				toolbar.setAlignmentY(CENTER_ALIGNMENT);
				toolbar.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED, null, null, null, null));
				{
					pzPanel1_1 = new PzPanel();
					// The inner panel is handed to KarticaKomitentaBody, and only the body is
					// added to the content pane, so the table area lives inside that body.
					pzPanel1 = new KarticaKomitentaBody(pzPanel1_1);

					getContentPane().add(pzPanel1, BorderLayout.CENTER);
					BorderLayout pzPanel1Layout = new BorderLayout();
					this.pzPanel1_1.setLayout(pzPanel1Layout);
					pzPanel1_1.setPreferredSize(new java.awt.Dimension(842, 590));
					pzPanel1_1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
					{
						// Each toolbar icon registers this dialog as listener and sets an action
						// command that actionPerformed matches; changing one string requires
						// changing the other.
						icnSlikaDokumenta = new PzToolBarIcon();
						toolbar.add(icnSlikaDokumenta);
						icnSlikaDokumenta.setText("Slika|dokumenta (F2)");
						icnSlikaDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/document.png")));
						icnSlikaDokumenta.setActionCommand("slikadokumenta");
						icnSlikaDokumenta.setToolTipText("Prikazuje dokument označen u tabeli (F2)");
						icnSlikaDokumenta.setPreferredSize(new java.awt.Dimension(91, 84));
						icnSlikaDokumenta.addActionListener(this);
						icnSlikaDokumenta.setShortcut("F2");
					}
					{
						icnNadjiDokument = new PzToolBarIcon();
						toolbar.add(icnNadjiDokument);
						icnNadjiDokument.setText("Nadji|Dokument (F8)");
						icnNadjiDokument.setActionCommand("nadjidokument");
						icnNadjiDokument.setPreferredSize(new java.awt.Dimension(91, 84));
						icnNadjiDokument.setToolTipText("Pretražuje dokument vezan za ovog komitenta u tabeli (F8)");
						icnNadjiDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/documentsearch.png")));
						icnNadjiDokument.setSize(91, 84);
						icnNadjiDokument.addActionListener(this);
						icnNadjiDokument.setShortcut("F8");
					}
					{
						icnFold = new PzToolBarIcon();
						toolbar.add(icnFold);
						icnFold.setText("Info(F7)");
						icnFold.setActionCommand("prikazi");
						icnFold.setPreferredSize(new java.awt.Dimension(91, 84));
						icnFold.setToolTipText("Prikazuje i skriva informacije o komitentu");
						icnFold.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/form_blue.png")));
						icnFold.setSize(91, 84);
						icnFold.addActionListener(this);
						icnFold.setShortcut("F7");

					}
					{
						icnUpitUNalog = new PzToolBarIcon();
						toolbar.add(icnUpitUNalog);
						icnUpitUNalog.setText("Upit u nalog|za knjiženje(F5)");
						icnUpitUNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/note.png")));
						icnUpitUNalog.setActionCommand("upitunalog");
						icnUpitUNalog.setPreferredSize(new java.awt.Dimension(91, 84));
						icnUpitUNalog.setToolTipText("Prikazuje nalog za knjiženje obeleženog dokumenta (F5)");
						icnUpitUNalog.setSize(91, 84);
						icnUpitUNalog.addActionListener(this);
						icnUpitUNalog.setShortcut("F5");
					}
					{
						icnGarancije = new PzToolBarIcon();
						toolbar.add(icnGarancije);
						icnGarancije.setText("Garancije|(F4)");
						icnGarancije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/businessman_text.png")));
						icnGarancije.setActionCommand("garancije");
						icnGarancije.setPreferredSize(new java.awt.Dimension(91, 84));
						icnGarancije.setToolTipText("Prikazuje garancije plaćanja kupca (F4)");
						icnGarancije.setSize(91, 84);
						icnGarancije.addActionListener(this);
						icnGarancije.setShortcut("F4");
					}
					{
						icnObracunKamate = new PzToolBarIcon();
						toolbar.add(icnObracunKamate);
						icnObracunKamate.setText("Obračun kamate|(ALT+K)");
						icnObracunKamate.setActionCommand("obracunkamate");
						icnObracunKamate.setPreferredSize(new java.awt.Dimension(91, 84));
						icnObracunKamate.setToolTipText("Otvara dijalog za obračun kamate nad dokumentima van valute.");
						icnObracunKamate.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/percent_interest.png")));
						icnObracunKamate.addActionListener(this);
						icnObracunKamate.setShortcut("ALT+K");
						icnObracunKamate.setName("icnObracunKamate");
					}
					{
						icnValuta = new PzToolBarIcon();
						toolbar.add(icnValuta);
						icnValuta.setText("Valuta za|prikaz(ALT+V)");
						icnValuta.setActionCommand("valuta");
						icnValuta.setPreferredSize(new java.awt.Dimension(91, 84));
						icnValuta.setToolTipText("Izbor valute u kojoj će biti prikazana ova kartica.");
						icnValuta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/currency_euro.png")));
						icnValuta.setSize(91, 84);
						icnValuta.addActionListener(this);
						icnValuta.setShortcut("ALT+V");
					}
					{
						icnStampa = new PzToolBarIcon();
						toolbar.add(icnStampa);
						icnStampa.setText("Štampa|(ALT+S)");
						icnStampa.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						icnStampa.setActionCommand("stampa");
						icnStampa.setPreferredSize(new java.awt.Dimension(91, 84));
						icnStampa.setToolTipText("Štampa karticu komitenta (ALT+S)");
						icnStampa.addActionListener(this);
						icnStampa.setShortcut("ALT+S");
					}
					{
						icnStampaValuta = new PzToolBarIcon();
						toolbar.add(icnStampaValuta);
						icnStampaValuta.setText("Štampa|s.valuta|(CTRL+ALT+S)");
						icnStampaValuta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						icnStampaValuta.setActionCommand("stampaV");
						icnStampaValuta.setPreferredSize(new java.awt.Dimension(91, 84));
						icnStampaValuta.setToolTipText("Štampa karticu komitenta u stranoj valuti (CTRL+ALT+S)");
						icnStampaValuta.addActionListener(this);
						icnStampaValuta.setShortcut("CTRL+ALT+S");
					}
					{
						icnUpitUPodatke = new PzToolBarIcon();
						toolbar.add(icnUpitUPodatke);
						icnUpitUPodatke.setText("Upit u|podatke (F3)");
						icnUpitUPodatke.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/message_edit.png")));
						icnUpitUPodatke.addActionListener(this);
						icnUpitUPodatke.setShortcut("F3");
						// The command is set after the listener; the order does not matter because
						// it is read only when the event fires.
						icnUpitUPodatke.setActionCommand("upitUPodatke");
					}
					{
						jScrollPane1 = new JScrollPane();
						pzPanel1_1.add(jScrollPane1, BorderLayout.CENTER);
						jScrollPane1.setPreferredSize(new java.awt.Dimension(900, 463));
						{
							// Not added to the scroll pane yet; setViewportView in fillInTheInfo
							// does that once a model exists.
							table = new PzScrollableTable();
						}
					}
				}
			}
			pack();
			// Applies resource map values to named components of the content pane, after pack has
			// sized the window.
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean shouldBeShown() {
		izborKomitenta = IzborKomitenta.GetNewInstance(this, true, true);
		komitent = izborKomitenta.GetKomitentIstance();
		if(komitent != null) {
			// Any selection that is not a customer is titled as a supplier card.
			if(izborKomitenta.isKupac()) {
				rtitle = "kupca";
			} else {
				rtitle = "dobavljača";
			}
			fillInTheInfo();
			return true;
		}
        return false;
	}

	/**
	 * Loads and computes everything the card shows. First partner details go into data and the
	 * title, then today's rate for valuta is read. Next come the advance total and the document
	 * query for the chosen side, opened as a scrollable cursor. After that the totals are derived
	 * from the model, and finally the table, the labels, the monthly buckets and the summary panel
	 * are updated. The supplier branch is checked first, so a selection flagged as both is treated
	 * as a supplier card.
	 */
	private void fillInTheInfo() {		
		data.put("SIFRA", komitent.getSfrKomitent());
		data.put("TIP_KARTICE", new String(izborKomitenta.isKupac() ? "Kupac" : "Dobavljač"));
		data.put("NAZIV", komitent.getNaziv());
		data.put("KONTAKT", komitent.getKontakt());
		data.put("TELEFON", komitent.getTelefoni());
		data.put("ADRESA", komitent.getAdresa());	
		data.put("MESTO", komitent.getGrad());	
		
		this.setTitle("Kartica " + (izborKomitenta.isKupac() ? "Kupca" : "Dobavljača") + ": [" + komitent.getSfrKomitent() + "] " + komitent.getNaziv() + ", " + komitent.getAdresa() + ", " + komitent.getPostBroj() + " " + komitent.getGrad());
		try {
			// Company data is loaded for the printed report; a failure is only printed and leaves
			// firma unchanged.
			firma = PzFirma.getFirma();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Query query = null;		
		// The previous EntityManager is closed before a new one is taken, so repeated refreshes do
		// not keep several open.
		if (em != null && em.isOpen()) {
			em.close();
		}
		em = PzEntityManager.getEm();
		
		String val = "(SELECT k.srednji FROM Kurs k WHERE k.datum = ? AND k.oznvaluta = ?) ";
		query = em.createNativeQuery(val);
		query.setParameter(1, String.valueOf(PzDateUtility.getCurrentDate()));
		query.setParameter(2, valuta);
		try {
			// getSingleResult throws when no rate row exists for today, and the catch turns that
			// into null, which later disables the conversion at today's rate.
			valutaDanas = (BigDecimal) query.getSingleResult();
		} catch (Exception e) {
			valutaDanas = null;
		}		
		
		// The old cursor is closed before a new query replaces it; the model built on it is
		// replaced below as well.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}		
		if (izborKomitenta.isDobavljac()) {
			
			// Supplier advance: paid advances count negative, and their refunds and closures by
			// advance count positive. Only archived documents of this partner are included.
			// Example: paid 1000 and closed 300 gives -700.
			String sql = 
				"SELECT  SUM(CASE " +
						"\t\t\t\tWHEN b.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS+"' THEN -b.iznos " +
						"\t\t\t\tWHEN b.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ+"' THEN  b.iznos " + 
						"\t\t\t\tWHEN b.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC+"' THEN  b.iznos "+
						"\t\t\t\tELSE 0 "+
						"\t\t\t END) "+
				"FROM dokument b WHERE (b.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS+"' OR b.tip = '"+TipDokumentConfig.get().UPLATA_DAT_AVANS_POVRACAJ+"' OR b.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC+"') AND b.sfrkomitent = ? AND b.arhiviran = 1 ";
			
			// The date placeholders are appended only for a period view, so positions 2 and 3
			// exist only then.
			if (izborKomitenta.isPrikazUPeriodu()) {
				sql += " AND (b.datum >= ? and b.datum <= ?)";
			}
			
			query = em.createNativeQuery(sql);
			query.setParameter(1, String.valueOf(komitent.getSfrKomitent()));
			if (izborKomitenta.isPrikazUPeriodu()) {
				query.setParameter(2, String.valueOf(izborKomitenta.getDatePocetni().getVal()));
				query.setParameter(3, String.valueOf(izborKomitenta.getDateKrajnji().getVal()));
			}
			
			// SUM over no rows returns SQL NULL, which becomes zero here.
			avans = (BigDecimal) query.getSingleResult();
			if (avans == null) {
				avans = BigDecimal.ZERO;
			}
			
			// Supplier document rows, 15 columns. Column 14 is the rate: for calculation invoices
			// and costs of a partner whose domaciKomitent is 0 it is the nonzero rate stored on
			// the calculation; for all other rows it is the middle rate of valuta on the document
			// date. Column 15 is the calculation's invoice date. The %s marker takes the optional
			// period filter, and ORDER BY 1 sorts on datPrometa, then rbrdok.
			sql = "SELECT a.datPrometa, a.tip, a.oznDokumenta, a.datValute, a.iznos, a.storno, a.sfrkomitent, a.rbroj, a.idDok, a.proknjizen, a.podtip, a.stornoiznos, a.uplata, " +
					
	
					"(CASE WHEN (((a.tip ='"+TipDokumentConfig.get().KALKULACIJA+"' and a.podTip ='"+TipDokumentConfig.get().FAKTURA+"') or a.tip ='"+TipDokumentConfig.get().TROSAK+"') and "+
					"(Select k.domaciKomitent From Komitent k where a.sfrkomitent=k.sfrkomitent) = 0) " +
					"THEN (Select k.kurs From Kalkulacija k Where a.iddok = k.iddok and k.kurs <> 0) " +
					"ELSE (SELECT k.srednji FROM Kurs k WHERE a.datum = k.datum AND k.oznvaluta = ?) END)," +					
					
					"(SELECT k.datFakture FROM Kalkulacija k WHERE a.iddok = k.iddok ) "  +	
					"FROM Dokument a " +
					"WHERE " +
					"a.sfrKomitent = ? AND " +
					"a.arhiviran = 1 AND " +	
					"((a.tip ='"+TipDokumentConfig.get().KALKULACIJA+"' AND (a.podTip ='"+TipDokumentConfig.get().FAKTURA+"' OR a.podTip ='POCETNO')) OR " +					
					"a.tip = '"+TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "' OR " +
					"a.tip = '" + TipDokumentConfig.get().RACUN_DOBAVLJACA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().ZATVARANJE_RASHODOM + "' OR " +
					"(a.tip = '"+TipDokumentConfig.get().OTPIS_POTRAZIVANJA + 
						"' and a.podTip IN ('"+
							TipDokumentConfig.get().PODTIP_OTPIS_KALKULACIJA +"', '"+ 
							TipDokumentConfig.get().PODTIP_OTPIS_RACUN_DOBAVLJACA +"', '"+ 
							TipDokumentConfig.get().PODTIP_OTPIS_ZAPISNIK_OTPREMNICE +"')) OR "+	
					"a.tip = '"+TipDokumentConfig.get().KNJIZNO_ZADUZENJE_DOBAVLJACA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().KNJIZNO_ODOBRENJE_DOBAVLJACA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().POCETNO_STANJE_UPLATA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().UPLATA_DOBAVLJACU + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().PRENOS_SA_FAKTURE_DOBAVLJAC + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().PRENOS_NA_FAKTURU_DOBAVLJAC + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().SA_FAKTURE_U_AVANS + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().TROSAK + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_DOBAVLJAC + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().UPLATA_DOBAVLJACU_POVRACAJ + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().RACUN_DOBAVLJACA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().PRIJEMNICA_REPRO + "') " +
					" %s " +
					"ORDER BY 1, a.rbrdok ASC";
			
			String datumi = "";
			if (izborKomitenta.isPrikazUPeriodu()) {
				datumi += " AND (a.datum >= ? and a.datum <= ?)";
			}
			// String.format fills %s with nothing or with the date range, placing those
			// placeholders after the partner code placeholder.
			sql = String.format(sql, datumi);

			query = em.createNativeQuery(sql);
			// Positional parameters follow their order in the text: the currency inside the rate
			// subquery comes first, the partner code second, the dates last.
			query.setParameter(1, valuta);
			query.setParameter(2, String.valueOf(komitent.getSfrKomitent()));
			if (izborKomitenta.isPrikazUPeriodu()) {
				query.setParameter(3, String.valueOf(izborKomitenta.getDatePocetni().getVal()));
				query.setParameter(4, String.valueOf(izborKomitenta.getDateKrajnji().getVal()));
			}

			// The EclipseLink hint makes getSingleResult return a ScrollableCursor instead of a
			// single row, which is why the cast below holds.
			query.setHint("eclipselink.cursor.scrollable", "True");			
			cursor = (ScrollableCursor) query.getSingleResult();
			
		} else if (izborKomitenta.isKupac()){
			
			// Customer advance: received advances count positive, and refunds and closures by
			// advance count negative. Example: received 1000 and closed 300 gives 700 still held
			// as advance.
			String sql = 
				
				"SELECT  SUM(CASE " +
						"\t\t\t\tWHEN b.tip = '"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS+"' THEN b.iznos " +
						"\t\t\t\tWHEN b.tip = '"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ+"' THEN  -b.iznos " + 
						"\t\t\t\tWHEN b.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC+"' THEN  -b.iznos "+
						"\t\t\t\tELSE 0 "+
						"\t\t\t END) "+
				"FROM dokument b WHERE (b.tip = '"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS+"' OR b.tip = '"+TipDokumentConfig.get().UPLATA_PRIMLJEN_AVANS_POVRACAJ+"' OR b.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC+"') AND b.sfrkomitent = ? AND b.arhiviran = 1 ";
			
			if (izborKomitenta.isPrikazUPeriodu()) {
				sql += " AND (b.datum >= ? and b.datum <= ?)";
			}
			
			query = em.createNativeQuery(sql);
			query.setParameter(1, String.valueOf(komitent.getSfrKomitent()));
			if (izborKomitenta.isPrikazUPeriodu()) {
				query.setParameter(2, String.valueOf(izborKomitenta.getDatePocetni().getVal()));
				query.setParameter(3, String.valueOf(izborKomitenta.getDateKrajnji().getVal()));
			}
			avans = (BigDecimal) query.getSingleResult();
			if (avans == null) {
				avans = BigDecimal.ZERO;
			}
			
			// Customer rows use the same first 13 columns, the middle rate of valuta on the
			// document date as column 14, and the document date itself as column 15. They are
			// ordered by date, then rbrDok.
			sql = "SELECT a.datPrometa, a.tip, a.oznDokumenta, a.datValute, a.iznos, a.storno, a.sfrkomitent, a.rbroj, a.idDok, a.proknjizen, a.podtip, a.stornoiznos, a.uplata, " 
					+ "(SELECT k.srednji FROM Kurs k WHERE a.datum = k.datum AND k.oznvaluta = ?)," +
							
					
					"a.datum  "	 
					
					+ "FROM Dokument a " +
					"WHERE " +
					"a.sfrKomitent = ? AND " +
					"a.arhiviran = 1 AND " +
					"(a.tip ='"+TipDokumentConfig.get().FAKTURA+"' OR " +
					"a.tip = '"+TipDokumentConfig.get().FAKTURA_SERVISA+"' OR " +
					"a.tip = '"+TipDokumentConfig.get().FAKTURA_USLUGA+"' OR " +
					"(a.tip = '"+TipDokumentConfig.get().OTPIS_POTRAZIVANJA+"' AND a.podTip='"+TipDokumentConfig.get().PODTIP_OTPIS_FAKTURA+"') OR " +
					"a.tip = '"+TipDokumentConfig.get().ZATVARANJE_PRIHODOM + "' OR " +
					"a.tip = '" + TipDokumentConfig.get().KNJIZNO_ZADUZENJE_KUPCA_STAVKA + "' OR " +
					"a.tip = '" + TipDokumentConfig.get().KNJIZNO_ODOBRENJE_KUPCA_STAVKA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().POCETNO_STANJE_UPLATA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().UPLATA_KUPCA + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().UPLATA_KUPCA_POVRACAJ + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().PRENOS_SA_FAKTURE_KUPAC + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().PRENOS_NA_FAKTURU_KUPAC+ "' OR " +
					"a.tip = '"+TipDokumentConfig.get().UPLATA_PAZARA  + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().ZATVARANJE_AVANSOM_KUPAC + "' OR " +
					"a.tip = '"+TipDokumentConfig.get().RACUN_KUPCA + "') " +
					" %s " +
					"ORDER BY a.datum,a.rbrDok ASC";

			String datumi = "";
			if (izborKomitenta.isPrikazUPeriodu()) {
				datumi += " AND (a.datum >= ? and a.datum <= ?)";
			}
			sql = String.format(sql, datumi);

			query = em.createNativeQuery(sql);
			query.setParameter(1, valuta);
			query.setParameter(2, String.valueOf(komitent.getSfrKomitent()));
			if (izborKomitenta.isPrikazUPeriodu()) {
				query.setParameter(3, String.valueOf(izborKomitenta.getDatePocetni().getVal()));
				query.setParameter(4, String.valueOf(izborKomitenta.getDateKrajnji().getVal()));
			}

			query.setHint("eclipselink.cursor.scrollable", "True");

			cursor = (ScrollableCursor) query.getSingleResult();
		}

		// The persistence context is cleared and the manager closed once both queries have run;
		// the rows are then read through the cursor.
		em.clear();
		em.close();
		
		table.setDefaultRenderer(Object.class, new PzCellRendererKarticaKomitenta());
		// The model is built from the cursor and this dialog, and its row values drive every total
		// computed below.
		model = new PzTableModelKarticaKomitenta(cursor, this, izborKomitenta.isKupac());
		BigDecimal potrazuje = BigDecimal.ZERO;
		BigDecimal duguje = BigDecimal.ZERO;
		
		BigDecimal stranaValutaSaldo = BigDecimal.ZERO;

		// Debit and credit are summed over all rows, while the foreign currency balance keeps only
		// the last row's value.
		for (int i = 0; i < model.getRowCount(); i++) {
			duguje = duguje.add((BigDecimal)model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_DUGUJE));
			potrazuje= potrazuje.add((BigDecimal)model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_POTRAZUJE));
			stranaValutaSaldo = (BigDecimal) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_SALDO_STRANA_VALUTA);
		}
		
		// kurs zadnje transakcije
		BigDecimal kursZadnjeTransakcije = (BigDecimal) model.getValueAt(model.getRowCount() - 1, PzTableModelKarticaKomitenta.FIELD_KURS);
		// The open balance less the advance is converted at the last row's rate here, and at
		// today's rate below. Each result stays null when its rate is null or zero, so no division
		// by zero occurs. Example for a customer: debit 5000, credit 2000 and advance 700 leave
		// 2300, which at a rate of 115 gives 20.
		BigDecimal dugValutaZadnjeTransakcije = null;
		if(kursZadnjeTransakcije != null && !kursZadnjeTransakcije.equals(BigDecimal.ZERO)) {
			dugValutaZadnjeTransakcije = BDConverter.getIznos(duguje.subtract(potrazuje).subtract(avans).doubleValue()/kursZadnjeTransakcije.doubleValue());
		}
		BigDecimal dugDanasValuta = null;
		if(valutaDanas != null && !valutaDanas.equals(BigDecimal.ZERO)) {
			dugDanasValuta = BDConverter.getIznos(duguje.subtract(potrazuje).subtract(avans).doubleValue()/valutaDanas.doubleValue());
		}
		// These keys are read by KarticaKomitentaBody. SALDO and DUG hold the same value, and
		// AVANS is stored as a double while the other amounts stay BigDecimal.
		data.put("VALUTA_DANAS", valutaDanas);
		data.put("DUG_DANAS", dugDanasValuta);
		data.put("DUG_ZADNJA_TRANSAKCIJA", dugValutaZadnjeTransakcije);
		data.put("DATUM_ZADNJE_TRANSAKCIJE", model.getValueAt(model.getRowCount() - 1, PzTableModelKarticaKomitenta.FIELD_DATUM));
		data.put("AVANS", avans.doubleValue());
		data.put("DUGUJE", duguje);
		data.put("POTRAZUJE", potrazuje);
		data.put("SALDO", duguje.subtract(potrazuje));
		data.put("DUG_MINUS_AVANS", duguje.subtract(potrazuje).subtract(avans));
		data.put("DUG", duguje.subtract(potrazuje));
		// getIznosVanValute reads the model field assigned above, so this must follow that
		// assignment.
		data.put("VAN_VALUTE", getIznosVanValute());
		data.put("DUG_STRANA", stranaValutaSaldo);
		data.put("STRANA_VALUTA", valuta);
		data.put("DOMACA_VALUTA", "RSD");
		
		// The table gets the new model only here, after the totals are computed, and then restores
		// its saved state.
		table.setModel(model);
		this.jScrollPane1.setViewportView(table);
		this.table.setVisibleRowCount(0);
		table.setEditable(false);
		table.restoreState();
		// The document count is the cursor's size, the number of rows the card query returned.
		this.lblstatus.setText("Broj dokumenata: " + cursor.size());
		this.lblstranaValuta.setText("Strana valuta: " + valuta);
		
		// Dodavanje dugovanja po mesecima
		preracunMesecnihDugovanja();
		((KarticaKomitentaBody)pzPanel1).updateData(this.data);
		// em was already closed after the queries, so isOpen is normally false here and this check
		// does nothing.
		if (em != null && em.isOpen()) {
			em.close();
		}
	}

	/**
	 * Fills 12 monthly buckets keyed DUGUJE_n, POTRAZUJE_n and SALDO_n, with n from Calendar.MONTH
	 * (0 is January). Rows with podtip POCETNO go to the PRENETO_* keys instead. Monthly and
	 * PRENETO_* keys are reset to zero on every run; POST_* keys only when absent from data.
	 */
	private void preracunMesecnihDugovanja() {
		// The worker's run() executes doInBackground on the calling thread, so the buckets are
		// complete before fillInTheInfo continues; done() then passes the map to the panel again.
		worker = new SwingWorker<ScrollableCursor, Object>() {
			@Override
			protected ScrollableCursor doInBackground() throws Exception {
				BigDecimal duguje = new BigDecimal("0.00");
				BigDecimal potrazuje = new BigDecimal("0.00");
				
				// inicijalizacija
				for (int i = 0; i < 12; i++) {
					data.put("DUGUJE_" + String.valueOf(i), new BigDecimal("0.00"));
					data.put("POTRAZUJE_" + String.valueOf(i), new BigDecimal("0.00"));
					data.put("SALDO_" + String.valueOf(i), new BigDecimal("0.00"));
				}

				data.put("PRENETO_DUGUJE", new BigDecimal("0.00"));
				data.put("PRENETO_POTRAZUJE", new BigDecimal("0.00"));
				
				if (data.get("POST_POTRAZUJE") == null) {
					data.put("POST_POTRAZUJE", new BigDecimal("0.00"));
				}
				if (data.get("POST_DUGUJE") == null) {
					data.put("POST_DUGUJE", new BigDecimal("0.00"));
				}
				if (data.get("POST_SALDO") == null) {
					data.put("POST_SALDO", new BigDecimal("0.00"));
				}
				data.put("PRENETO_SALDO", new BigDecimal("0.00"));
				
				
				// Each row that is not an opening balance adds to the bucket of its month whatever
				// its year, so rows from different years share the same twelve buckets. Example:
				// March rows with debit 100 and credit 40 give DUGUJE_2 = 100, POTRAZUJE_2 = 40
				// and SALDO_2 = 60.
				for (int i = 0; i < model.getRowCount(); i++) {
					Date datum = (Date) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_DATUM);
					duguje = (BigDecimal) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_DUGUJE);
					potrazuje = (BigDecimal) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_POTRAZUJE);
					String podtip = (String) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_PODTIP);
					Integer year = getYear(datum);
					Integer currentYear = getYear(PzDateUtility.getCurrentDate());
					// podtip must not be null here, because equals is called on it.
					if (!podtip.equals("POCETNO")) {
						data.put("DUGUJE_" + getMonth(datum), ((BigDecimal)data.get("DUGUJE_" + getMonth(datum))).add(duguje));
						data.put("POTRAZUJE_" + getMonth(datum), ((BigDecimal)data.get("POTRAZUJE_" + getMonth(datum))).add(potrazuje));
						// The month balance is recomputed from the running bucket totals rather
						// than accumulated, so it always equals that month's debit minus credit.
						data.put("SALDO_" + getMonth(datum), ((BigDecimal)data.get("DUGUJE_" + getMonth(datum))).subtract((BigDecimal)data.get("POTRAZUJE_" + getMonth(datum))));
					} else {
						data.put("PRENETO_DUGUJE", ((BigDecimal)data.get("PRENETO_DUGUJE")).add(duguje));
						data.put("PRENETO_POTRAZUJE", ((BigDecimal)data.get("PRENETO_POTRAZUJE")).add(potrazuje));
						data.put("PRENETO_SALDO", ((BigDecimal)data.get("PRENETO_DUGUJE")).subtract((BigDecimal)data.get("PRENETO_POTRAZUJE")));
					}
				}
				
				// The worker's only output is the data map; its result value is null.
				return null;
			}
			
			@Override
			protected void done() {
				((KarticaKomitentaBody)pzPanel1).updateData(data);
			}
			
		};
		// run() is a plain call on the current thread, unlike execute(), which would hand the work
		// to a background thread.
		worker.run();
	}

	/**
	 * Returns the zero-based month, January giving 0, which matches the bucket suffixes.
	 */
	private Integer getMonth(Date date) {
		cal.setTime(date);
		return cal.get(Calendar.MONTH);
	}
	
	private Integer getYear(Date date) {
		cal.setTime(date);
		return cal.get(Calendar.YEAR);
	}


	private void preracunIPrikazKamate() {


	}

	/**
	 * Prints the card from the current table rows, with the partner and company entities as extra
	 * data. The params carry the title word, the advance and the currency code, which is the
	 * foreign code when stranaValuta is true and RSD otherwise. Report failures are only printed.
	 */
	private void showReport(boolean stranaValuta) {
		// This local list hides the data map field inside this method.
		Vector<PzEntity> data = new Vector<PzEntity>();
		
		try {
			data.add(komitent);
			data.add(firma);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		PzTableDataSource ds = new PzTableDataSource(table, data);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", rtitle);
		params.put("AVANS", avans);
		if (stranaValuta) {
			params.put("VALUTA", valuta);
		} else {
			params.put("VALUTA", "RSD");
		}
		
	
		
		try {
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/KarticaKomitenta.jasper", params, "AnalitickaKarticaKomitenta_" + komitent.getSfrKomitent());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onStampaPressed() {
		showReport(false);
	}
    
    private void onUpitUPodatkePressed() {
        // UpitUPodatke, like Garancije below, reads the partner from this session parameter, so it
        // is set before each dialog opens.
        getSession().putParameter("komitent", komitent);
        showDialog(UpitUPodatke.class);
    }

	private void onStampaVPressed() {
		// The model's preuzetKurs(true) check must pass; otherwise the message, which asks for
		// foreign rates covering the whole displayed period, is shown and nothing prints.
		if(!((PzTableModelKarticaKomitenta)table.getModel()).preuzetKurs(true)) {
			JOptionPane.showMessageDialog(this, "Podaci o kursu strane valute za ceo period prikaza kartice moraju biti unešeni.", "Greška", JOptionPane.ERROR_MESSAGE);
			return;
		}
		showReport(true);
	}
	
	private void onGarancijePressed() {
		getSession().putParameter("komitent", komitent);
		showDialog(Garancije.class);
	}
	
	private void onObracunKamatePressed() {
		// Interest is computed for customer cards only; the ids of overdue rows from
		// kreirajListuIdVanValute are handed to the interest dialog.
		if(!izborKomitenta.isKupac()) {
			JOptionPane.showMessageDialog(this, "Obračun kamate se radi samo za kupce.", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		PzDialogObracunKamate.showObracunKamateDialog(this, komitent, kreirajListuIdVanValute());			
	}
	
	private void onUpitUNalogPressed() {
		if(table.getSelectedRow() == -1) {
			JOptionPane.showMessageDialog(this, "Morate selektovati dokument iz tabele.", "Info", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// Like the document view, this maps the selected view row to the model, but it reads the
		// id through the FIELD_IDDOK constant; the booking entry for that document is then shown
		// by the finance manager.
		Integer iddok = (Integer) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), PzTableModelKarticaKomitenta.FIELD_IDDOK);		
		
		PzDokument dokument = null;
		try {
			dokument = PzEntityManager.find(Dokument.class, iddok);
		} catch (Exception e) {
			e.printStackTrace();
			PzMysqlExceptionHandler.handle(this, e);
			return;
		}
		PzFinansijeManager.getInstance().getHelper().showNzk(this, dokument);
	}	

	// Simulira CTRL+F kako bi se otvorila pretraga tabele
	private void onNadjiDokumentPressed() {
		try {
			// The keys go to whatever component has focus, so the table search opens only while
			// focus is inside this dialog; a failure to create the Robot is only printed.
			Robot robot = new Robot();
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_F);
			robot.keyRelease(KeyEvent.VK_F);
			robot.keyRelease(KeyEvent.VK_CONTROL);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void newFilter() {
	}

	/**
	 * Collects, as strings, the ids of rows whose due date lies strictly before today and whose
	 * per-document debt is not zero; rows without a due date are skipped. It uses the same filter
	 * as getIznosVanValute, so the interest dialog and the overdue total cover the same documents.
	 */
	private Vector<String> kreirajListuIdVanValute() {
		Vector<String> idovi = new Vector<>();
		Date today = PzDateUtility.getCurrentDate();
		for (int i = 0; i < model.getRowCount(); i++) {
			Date datum = (Date) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_DATUM_VALUTE);
			BigDecimal dugPoDokumentu = (BigDecimal) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_DUG_PO_DOKUMENTU);
			// Example: a row due last week with debt 150 qualifies, and so does one with debt
			// -150, since only zero is excluded; a row due tomorrow does not.
			if(datum != null && today.after(datum) && dugPoDokumentu.doubleValue() != 0) {
				idovi.add(String.valueOf(model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_IDDOK)));
			}
		}
		return idovi;
	}
	
	/**
	 * Sums the per-document debt of the same overdue rows, so negative debts reduce the total.
	 * Example: overdue debts of 150 and -50 give 100.
	 */
	private BigDecimal getIznosVanValute() {
		BigDecimal vanValute = BigDecimal.ZERO;
		Date today = PzDateUtility.getCurrentDate();
		for (int i = 0; i < model.getRowCount(); i++) {
			Date datum = (Date) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_DATUM_VALUTE);
			BigDecimal dugPoDokumentu = (BigDecimal) model.getValueAt(i, PzTableModelKarticaKomitenta.FIELD_DUG_PO_DOKUMENTU);
			if(datum != null && today.after(datum) && dugPoDokumentu.doubleValue() != 0) {
				vanValute = vanValute.add(dugPoDokumentu);
			}
		}
		return vanValute;
	}
	
	/**
	 * Returns an instance built with the constructor below, which has no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogKarticaKomitenata(false);
	}
	
	/**
	 * Skips initGUI, so none of the fields or components are created.
	 */
	public PzDialogKarticaKomitenata(Boolean initGUI) {
	}
	
	@Override
    protected void thisWindowClosing(WindowEvent evt) {
    	// Releases the cursor and EntityManager left open by the last fillInTheInfo before the
    	// normal closing logic runs.
    	if(cursor != null && !cursor.isClosed()) {
    		cursor.close();
    	}
		if (em != null && em.isOpen()) {
			em.close();
		}
    	super.thisWindowClosing(evt);
    }
}

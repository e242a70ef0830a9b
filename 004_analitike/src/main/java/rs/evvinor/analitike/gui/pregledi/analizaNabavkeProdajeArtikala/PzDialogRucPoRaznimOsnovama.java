/*
 * Collects report options in a dialog, turns them into native SQL, runs the query in the
 * background and shows the rows in a compiled report. The radio groups select the scope (firm or
 * one unit), the grouping level, the date limit and a detail or summary view, and the combo box
 * selects an optional currency. On Potvrdi, actionPerformed may ask for a unit, opens an
 * EntityManager and starts a SwingWorker. Its doInBackground fills the shared cursor field, and
 * its done checks the cursor, calls showReports and closes the manager. showReports uses the same
 * options to pick the report file and title.
 */
package rs.evvinor.analitike.gui.pregledi.analizaNabavkeProdajeArtikala;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Valuta;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.reports.engine.standard.PzResultSetDataSourceAdapter;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComboBox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzWorkerDialog;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

/**
 * The dialog keeps one result cursor in a field. Each new run closes the previous cursor before
 * querying, an empty result closes it at once, and dispose closes whatever is left.
 */
public class PzDialogRucPoRaznimOsnovama extends PzDialog {

	/**
	 * These texts are both the radio button labels and the values compared with equals in
	 * actionPerformed and showReports, so editing a constant changes the label and every
	 * comparison together.
	 */
	private static final String NA_NIVOU_FIRME = "Na nivou firme";
	private static final String NA_NIVOU_RJ = "Na nivou RJ";
	private static final String NA_NIVOU_FAKTURE = "Na nivou fakture";
	private static final String NA_NIVOU_USER_A = "Na nivou USER-a";
	private static final String NA_NIVOU_KUPCA = "Na nivou kupca";
	private static final String NA_NIVOU_ARTIKLA = "Na nivou artikla";
	private static final String BEZ_OGRANICENJA = "Bez ograničenja";
	private static final String U_ZADATOM_PERIODU = "U zadatom periodu";
	private static final String DETALJAN_PREGLED = "Detaljni pregled";
	private static final String ZBIRNI_PREGLED = "Zbirni pregled";

	private PzPanel pnlGlavni;
	private PzPanel pnlRadioButton;
	private PzPanel pnlDatum;
	private PzDateField dfKrajnji;
	private PzPanel pnlValute;
	private JLabel lblKrajnjuDatum;
	private PzDateField dfPocetni;
	private JLabel lblPocetniDatum;
	/**
	 * Scope: the whole firm, or a single unit picked when the user confirms.
	 */
	private PzRadioGroup<String> panelRBs1;
	/**
	 * Grouping level: invoice, user, customer or article.
	 */
	private PzRadioGroup<String> panelRBs2;
	/**
	 * Decides whether rows are limited to the period from dfPocetni to dfKrajnji.
	 */
	private PzRadioGroup<String> panelRBs3;
	/**
	 * Detail or summary view; summary takes effect only when the level is not per invoice.
	 */
	private PzRadioGroup<String> panelRBs4;
	private PzButton btnPotvrdi;
	/**
	 * Result of the last query. The worker thread writes it, and done and showReports read it on
	 * the event thread. It is closed on the next run, on an empty result and in dispose.
	 */
	private ScrollableCursor cursor = null;
	/**
	 * Holds a blank choice followed by one entry per Valuta. The chosen value is a currency code,
	 * or empty when amounts should stay unconverted.
	 */
	private PzComboBox cbValute;
	/**
	 * Unit chosen through PzDialogRJ; it is set and read only when panelRBs1 is at NA_NIVOU_RJ.
	 */
	private Radnajedinica rj;

	public PzDialogRucPoRaznimOsnovama(JFrame frame) {
		super(frame);
		initGUI();
		postInit();
	}

	/**
	 * Must run after initGUI because it fills cbValute, which initGUI creates. The manager is
	 * closed in finally even if the query fails, and the exception then reaches the constructor's
	 * caller.
	 */
	private void postInit() {
		EntityManager em = PzEntityManager.getEm();
		try {
			Query q = em.createQuery("Select v from Valuta v");
			Iterator<Valuta> i = q.getResultList().iterator();
			// The blank entry is the one that leaves amounts unconverted; all currencies from the
			// Valuta table follow it in the order the query returns them.
			cbValute.addItem(new PzChoice("", ""));
			while (i.hasNext()) {
				Valuta v = i.next();
				cbValute.addItem(new PzChoice(v.getNaziv(), v.getOznValuta()));
			}
		} finally {
			em.close();
		}
	}

	/**
	 * Builds nested panels. pnlGlavni fills the content pane and holds pnlRadioButton across its
	 * whole grid, and pnlRadioButton places the four radio groups, the currency panel, the date
	 * panel and the button. Any exception raised while building goes to PzMysqlExceptionHandler
	 * instead of out of the constructor.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				pnlGlavni = new PzPanel();
				pnlGlavni.setPaintGradient(true);
				getContentPane().add(pnlGlavni, BorderLayout.CENTER);
				GridBagLayout pnlGlavniLayout = new GridBagLayout();
				pnlGlavni.setPreferredSize(new java.awt.Dimension(645, 326));
				pnlGlavniLayout.rowWeights = new double[] { 0.0, 0.0, 0.0,
						0.1 };
				pnlGlavniLayout.rowHeights = new int[] { 73, 49, 79, 7 };
				pnlGlavniLayout.columnWeights = new double[] { 0.1, 0.1, 0.1,
						0.1 };
				pnlGlavniLayout.columnWidths = new int[] { 7, 7, 7, 7 };
				pnlGlavni.setLayout(pnlGlavniLayout);
				{
					pnlRadioButton = new PzPanel();
					GridBagLayout pnlRadioButtonLayout1 = new GridBagLayout();
					GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
					pnlGlavni
							.add(pnlRadioButton, new GridBagConstraints(0, 0, 4,
									4, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 0,
											0), 0, 0));
					// Columns 1, 3 and 5 (130, 131 and 130 px) hold the option panels, with 5 px
					// gaps in columns 2 and 4, and column 7 takes the spare width for the date
					// panel. Rows 1 to 4 are 35 px each, so a group spanning two rows gets 70 px
					// and panelRBs2, spanning four rows, gets 140 px for its four options.
					pnlRadioButtonLayout1.rowWeights = new double[] { 0.0, 0.0,
							0.0, 0.0, 0.0, 0.1 };
					pnlRadioButtonLayout1.rowHeights = new int[] { 13, 35, 35,
							35, 35, 7 };
					pnlRadioButtonLayout1.columnWeights = new double[] { 0.0,
							0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					pnlRadioButtonLayout1.columnWidths = new int[] { 7, 130, 5,
							131, 5, 130, 8, 7 };
					pnlRadioButton.setLayout(pnlRadioButtonLayout1);
					{
						pnlRadioButtonLayout.rowWeights = new double[] { 0.0,
								0.1, 0.1, 0.1 };
						pnlRadioButtonLayout.rowHeights = new int[] { 9, 7, 7,
								7 };
						pnlRadioButtonLayout.columnWeights = new double[] {
								0.0, 0.0, 0.0, 0.1, 0.1, 0.1, 0.1 };
						pnlRadioButtonLayout.columnWidths = new int[] { 11,
								128, 10, 7, 7, 7, 7 };

					}
					{
						// Column 1, rows 1 and 2, above the currency panel in rows 3 and 4.
						panelRBs1 = new PzRadioGroup<String>(new String[] {
								NA_NIVOU_FIRME, NA_NIVOU_RJ });
						BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1,
								javax.swing.BoxLayout.Y_AXIS);
						panelRBs1.setLayout(panelRBs1Layout);
						pnlRadioButton
								.add(panelRBs1, new GridBagConstraints(1, 1, 1,
										2, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0,
												0, 0, 0), 0, 0));
						panelRBs1.setBorder(BorderFactory
								.createTitledBorder("Izbor"));
						// The defaults are firm scope, per-invoice level, no period limit and
						// detail view, so a dialog confirmed without changes runs the per-invoice
						// detail query for the whole firm.
						panelRBs1.setSelectedValue(NA_NIVOU_FIRME);
						panelRBs1.setOpaque(false);
					}
					{
						panelRBs2 = new PzRadioGroup<String>(new String[] {
								NA_NIVOU_FAKTURE, NA_NIVOU_USER_A,
								NA_NIVOU_KUPCA, NA_NIVOU_ARTIKLA });
						BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2,
								javax.swing.BoxLayout.Y_AXIS);
						panelRBs2.setLayout(panelRBs2Layout);
						pnlRadioButton
								.add(panelRBs2, new GridBagConstraints(3, 1, 1,
										4, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0,
												0, 0, 0), 0, 0));
						panelRBs2.setBorder(BorderFactory
								.createTitledBorder("Izbor"));
						panelRBs2.setSelectedValue(NA_NIVOU_FAKTURE);
						panelRBs2.setOpaque(false);
					}
					{
						// Column 5, rows 1 and 2, with panelRBs4 below it in rows 3 and 4. The
						// listener attached here is the only code that unlocks the date fields.
						panelRBs3 = new PzRadioGroup<String>(new String[] {
								BEZ_OGRANICENJA, U_ZADATOM_PERIODU });
						BoxLayout panelRBs3Layout = new BoxLayout(panelRBs3,
								javax.swing.BoxLayout.Y_AXIS);
						panelRBs3.setLayout(panelRBs3Layout);
						pnlRadioButton
								.add(panelRBs3, new GridBagConstraints(5, 1, 1,
										2, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0,
												0, 0, 0), 0, 0));
						panelRBs3.setBorder(BorderFactory
								.createTitledBorder("Ograničenja"));
						panelRBs3.setSelectedValue(BEZ_OGRANICENJA);
						panelRBs3.setOpaque(false);
						panelRBs3.addRadioGroupListener(new PzRadioGroupListener() {
							public void selectionChanged(PzRadioGroupEvent evt) {
								// Only SELECTED is handled, so each switch acts once, for
								// the newly selected value. The date fields start locked to match
								// the BEZ_OGRANICENJA default.
								if (evt.getStateChange() == ItemEvent.SELECTED) {
									if (evt.getValue()
											.equals(BEZ_OGRANICENJA)) {
										lblKrajnjuDatum.setEnabled(false);
										lblPocetniDatum.setEnabled(false);
										dfPocetni.setFocusable(false);
										dfPocetni.setEditable(false);
										dfKrajnji.setFocusable(false);
										dfKrajnji.setEditable(false);
									} else if (evt.getValue().equals(
											U_ZADATOM_PERIODU)) {
										lblKrajnjuDatum.setEnabled(true);
										lblPocetniDatum.setEnabled(true);
										dfPocetni.setFocusable(true);
										dfPocetni.setEditable(true);
										dfKrajnji.setFocusable(true);
										dfKrajnji.setEditable(true);
									}
								}
							}
						});
					}
					{
						panelRBs4 = new PzRadioGroup<String>(new String[] {
								DETALJAN_PREGLED, ZBIRNI_PREGLED });
						BoxLayout panelRBs4Layout = new BoxLayout(panelRBs4,
								javax.swing.BoxLayout.Y_AXIS);
						panelRBs4.setLayout(panelRBs4Layout);
						pnlRadioButton
								.add(panelRBs4, new GridBagConstraints(5, 3, 1,
										2, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0,
												0, 0, 0), 0, 0));
						panelRBs4.setBorder(BorderFactory
								.createTitledBorder("Pregled"));
						panelRBs4.setSelectedValue(DETALJAN_PREGLED);
						panelRBs4.setOpaque(false);
					}
					{
						// The date fields start read-only and unfocusable and their labels start
						// disabled, matching the default BEZ_OGRANICENJA until the panelRBs3
						// listener changes them.
						pnlDatum = new PzPanel();
						GridBagLayout pnlDatumLayout = new GridBagLayout();
						pnlRadioButton
								.add(pnlDatum, new GridBagConstraints(7, 1, 1,
										3, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0,
												0, 0, 0), 0, 0));
						pnlDatumLayout.rowWeights = new double[] { 0.0, 0.0,
								0.0, 0.1 };
						pnlDatumLayout.rowHeights = new int[] { 11, 25, 25, 7 };
						pnlDatumLayout.columnWeights = new double[] { 0.0,
								0.0, 0.0, 0.1 };
						pnlDatumLayout.columnWidths = new int[] { 42, 46, 101,
								7 };
						pnlDatum.setLayout(pnlDatumLayout);
						{
							// No text is set on this label in code. Its name is the key by which
							// injectComponents, at the end of initGUI, can set its properties from
							// the resource map.
							lblPocetniDatum = new JLabel();
							pnlDatum
									.add(lblPocetniDatum,
											new GridBagConstraints(0, 1, 2, 1,
													0.0, 0.0,
													GridBagConstraints.WEST,
													GridBagConstraints.VERTICAL,
													new Insets(0, 10, 0, 0), 0,
													0));
							lblPocetniDatum.setName("lblPocetniDatum");
							lblPocetniDatum.setEnabled(false);
						}
						{
							dfPocetni = new PzDateField();
							pnlDatum.add(dfPocetni, new GridBagConstraints(2,
									1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0,
											0, 0), 0, 0));
							dfPocetni.setFocusable(false);
							dfPocetni.setEditable(false);
						}
						{
							lblKrajnjuDatum = new JLabel();
							pnlDatum.add(lblKrajnjuDatum,
									new GridBagConstraints(0, 2, 2, 1, 0.0,
											0.0, GridBagConstraints.WEST,
											GridBagConstraints.BOTH,
											new Insets(0, 10, 0, 0), 0, 0));
							lblKrajnjuDatum.setName("lblKrajnjuDatum");
							lblKrajnjuDatum.setEnabled(false);
						}
						{
							dfKrajnji = new PzDateField();
							pnlDatum.add(dfKrajnji, new GridBagConstraints(2,
									2, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0,
											0, 0), 0, 0));
							dfKrajnji.setFocusable(false);
							dfKrajnji.setEditable(false);
						}
					}
					{
						// Registered with this dialog as action listener under the command
						// potvrdi, which actionPerformed checks after casting the event source to
						// PzButton.
						btnPotvrdi = new PzButton();
						pnlRadioButton.add(btnPotvrdi,
								new GridBagConstraints(5, 5, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.NONE, new Insets(0,
												0, 0, 0), 0, 0));
						btnPotvrdi.setText("Potvrdi");
						btnPotvrdi.setBounds(195, 12, 133, 30);
						btnPotvrdi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
						btnPotvrdi
								.setIcon(new ImageIcon(
										getClass()
												.getClassLoader()
												.getResource(
														"rs/evvinor/analitike/resource/img/check.png")));
						btnPotvrdi.setPreferredSize(new java.awt.Dimension(130,
								35));
						btnPotvrdi.setActionCommand("potvrdi");
						btnPotvrdi.addActionListener(this);
					}
					{
						pnlValute = new PzPanel();
						GridBagLayout pnlValuteLayout = new GridBagLayout();
						pnlRadioButton
								.add(pnlValute, new GridBagConstraints(1, 3, 1,
										2, 0.0, 0.0, GridBagConstraints.CENTER,
										GridBagConstraints.BOTH, new Insets(0,
												0, 0, 0), 0, 0));
						pnlValute.setBorder(BorderFactory
								.createTitledBorder("Izbor strane valute"));
						pnlValuteLayout.rowWeights = new double[] { 0.0, 0.0,
								0.1 };
						pnlValuteLayout.rowHeights = new int[] { 9, 26, 7 };
						pnlValuteLayout.columnWeights = new double[] { 0.1,
								0.1, 0.1 };
						pnlValuteLayout.columnWidths = new int[] { 7, 7, 7 };
						pnlValute.setLayout(pnlValuteLayout);
						{
							cbValute = new PzComboBox();
							pnlValute.add(cbValute, new GridBagConstraints(0, 1,
									3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.BOTH, new Insets(0, 0, 0,
											0), 0, 0));
						}
					}
				}
			}
			// pack computes preferred sizes, then setSize fixes the window at 652x291 and
			// setResizable(false) keeps it there. injectComponents runs last so that every named
			// component already exists when resources are applied.
			this.pack();
			this.setSize(652, 291);
			this.setResizable(false);
			Application
					.getInstance()
					.getContext()
					.getResourceMap(getClass())
					.injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The unit is chosen on the event thread before anything is opened. If the choice is
		// cancelled, the method returns without creating an EntityManager or showing the status
		// dialog.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		if (actionCommand.equals("potvrdi")) {
			if (panelRBs1.getSelectedValue().equals(NA_NIVOU_RJ)) {
				rj = PzDialogRJ.getRJ(this);
				if (rj == null) {
					JOptionPane.showMessageDialog(getParent(),
							"Niste izabrali radnu jedninicu", "Informacija",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
			}

			// The manager is opened here, used inside doInBackground on the worker thread and
			// closed in done. The finally block in done also rolls back a transaction left open by
			// a failed query.
			final EntityManager em = PzEntityManager.getEm();
			PzWorkerDialog.showStatus("Molim, sačekajte...", this);
			SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
				@Override
				protected Object doInBackground() throws Exception {
					em.getTransaction().begin();

					// Releases the previous run's result before a new cursor is assigned to the
					// same field.
					if (cursor != null) {
						cursor.close();
					}

					String upit = "";
					Query q = null;

					// The currency code chosen in cbValute, or an empty string for the blank
					// choice. Every %valuta...% placeholder below is filled according to this
					// value.
					String valuta = cbValute.getSelectedChoice().getValue()
							.toString();

					// The lines of the documents whose original is d1 (d2) are summed per original, article and
					// sale price before the join, so a d1 line with several such documents counts once.
					String povrati = "LEFT JOIN (SELECT d2.original, ad2.sfrProizvod, ad2.prodCena, sum(ad2.kolicina) AS kolicina, "
							+ "sum(CASE WHEN (d2.tip = '%tipF%'  or d2.tip = '%tipFR%') THEN ad2.kolicina*ad2.prodCena*(1-ad2.procRabata/100) "
							+ "WHEN (d2.tip = '%tipFS%' or d2.tip = '%tipFI%') THEN ad2.kolicina*ad2.prodCena ELSE 0 END) AS iznos, sum(ad2.kolicina*ad2.nabCena) AS nabIznos "
							+ "FROM Dokument d2 INNER JOIN ArtikalDokument ad2 ON d2.idDok = ad2.idDok GROUP BY d2.original, ad2.sfrProizvod, ad2.prodCena) ad2 "
							+ "ON d1.idDok = ad2.original AND ad1.sfrProizvod = ad2.sfrProizvod AND ad1.prodCena = ad2.prodCena ";
					// the %...% placeholders are filled in once the query text is assembled
					if (panelRBs4.getSelectedValue().equals(ZBIRNI_PREGLED)
							&& !panelRBs2.getSelectedValue().equals(
									NA_NIVOU_FAKTURE)) {

						// Summary queries are built only for ZBIRNI_PREGLED at the user, customer
						// or article level. The per-invoice level always takes the detail branch,
						// whatever panelRBs4 shows.
						if (panelRBs2.getSelectedValue().equals(NA_NIVOU_USER_A)) {
							// The columns per user are: the sales value of the original documents
							// d1, the sales value of the documents whose original is d1 (d2,
							// matched on article and sale price), then the purchase value of d1
							// and of d2. Types %tipF% and %tipFR% take the discount and %tipFS%
							// and %tipFI% do not. For example, 10 pieces at 200 with a 5% discount
							// give 10*200*(1-5/100) = 1900, and 2000 without the discount. When no
							// d2 row is linked, the d2 sales sum is 0, while the d2 purchase sum
							// is null.
							upit = "SELECT d1.usernamepoc, "
									+ "sum(CASE WHEN (d1.tip = '%tipF%'  or d1.tip = '%tipFR%') THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% "
									+ "WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.kolicina*ad1.prodCena)%valuta% "
									+ "ELSE 0 END), "
									+ "sum(coalesce(ad2.iznos, 0)%valuta%), "
									+ "sum((ad1.kolicina*ad1.nabCena)%valuta%), "
									+ "sum((ad2.nabIznos)%valuta%) "
									+ "FROM Radnajedinica rj, "
									+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) "
									+ povrati
									+ "WHERE %valutaW% d1.oznRj = rj.oznRj and d1.oznOgranak = rj.oznOgranak "
									+ "and d1.storno = 0 and d1.arhiviran = 1 "
									+ "and rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') ";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_KUPCA)) {
							// Customers come from a LEFT JOIN, so documents without a matching
							// Komitent still count. They fall into one group whose sfrKomitent and
							// naziv are null.
							upit = "SELECT k.sfrKomitent, k.naziv, "
									+ "sum(CASE WHEN (d1.tip = '%tipF%'  or d1.tip = '%tipFR%') THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% "
									+ "WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.kolicina*ad1.prodCena)%valuta% "
									+ "ELSE 0 END), "
									+ "sum(coalesce(ad2.iznos, 0)%valuta%), "
									+ "sum((ad1.kolicina*ad1.nabCena)%valuta%), "
									+ "sum((ad2.nabIznos)%valuta%) "
									+ "FROM Radnajedinica rj, "
									+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) "
									+ povrati
									+ "WHERE %valutaW% d1.oznRj = rj.oznRj and d1.oznOgranak = rj.oznOgranak "
									+ "and d1.storno = 0 and d1.arhiviran = 1 "
									+ "and rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_ARTIKLA)) {
							// All lines of an article are summed together. The grouping below also
							// lists ad1.sfrSort, which its ORDER BY uses.
							upit = "SELECT ad1.sfrProizvod, ad1.naziv, "
									+ "sum(CASE WHEN (d1.tip = '%tipF%'  or d1.tip = '%tipFR%') THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% "
									+ "WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.kolicina*ad1.prodCena)%valuta% "
									+ "ELSE 0 END), "
									+ "sum(coalesce(ad2.iznos, 0)%valuta%), "
									+ "sum((ad1.kolicina*ad1.nabCena)%valuta%), "
									+ "sum((ad2.nabIznos)%valuta%) "
									+ "FROM Radnajedinica rj, "
									+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok %valutaF%) "
									+ povrati
									+ "WHERE %valutaW% d1.oznRj = rj.oznRj and d1.oznOgranak = rj.oznOgranak "
									+ "and d1.storno = 0 and d1.arhiviran = 1 "
									+ "and rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
						}
						// The unit and date filters are appended after the base WHERE conditions
						// and before GROUP BY, so both land inside the WHERE clause. The unit
						// codes are pasted between single quotes: codes 01 and 02 give
						// rj.oznRj='01' and rj.oznOgranak='02'.
						if (panelRBs1.getSelectedValue().equals(NA_NIVOU_RJ)) {
							upit += " and rj.oznRj=':oznRj' and rj.oznOgranak=':oznOgranak' ";
							upit = upit.replace(":oznRj", rj.getId().getOznRj());
							upit = upit.replace(":oznOgranak", rj.getId()
									.getOznOgranak());
						}
						if (panelRBs3.getSelectedValue().equals(
								U_ZADATOM_PERIODU)) {
							// Both ends of the period are inclusive through >= and <=. The values
							// from getVal().toString() are pasted between quotes.
							upit += " and d1.datum>=':datumOd' and d1.datum<=':datumDo' ";
							upit = upit.replace(":datumOd", dfPocetni.getVal()
									.toString());
							upit = upit.replace(":datumDo", dfKrajnji.getVal()
									.toString());
						}
						// Each summary level groups by its key columns and orders by them; the
						// per-invoice level is missing here because it never reaches this branch.
						if (panelRBs2.getSelectedValue().equals(NA_NIVOU_USER_A)) {
							upit += " GROUP BY d1.usernamepoc  ORDER BY d1.usernamepoc";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_KUPCA)) {
							upit += " GROUP BY k.sfrKomitent, k.naziv  ORDER BY k.sfrKomitent";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_ARTIKLA)) {
							upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv ORDER BY ad1.sfrSort";
						}

						// Each placeholder is matched together with its closing percent sign. So
						// "%valuta%" never touches "%valutaF%" or "%valutaW%", and "%tipF%" never
						// touches "%tipFI%", which means the replacement order does not matter.
						// With a currency chosen, every amount is multiplied by kurs.jedinica and then
						// divided by kurs.srednji: 1900 with srednji 95 and jedinica 1 gives 20. With no
						// currency, all three placeholders become a blank.
						upit = upit.replace("%valuta%",
								valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
						upit = upit.replace(
								"%valutaF%",
								valuta.equals("") ? " "
										: " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
						upit = upit.replace(
								"%valutaW%",
								valuta.equals("") ? " "
										: " kurs.oznValuta='" + valuta
												+ "' and");

						// Stops with an info message before the unit list is substituted, because
						// an empty list would leave IN () in the query.
						if (PzDialogRJ.getAvaliableRjString().equals("")) {
							throw new PzInfoException(
									"Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
						}

						upit = upit.replace("%listaRj%",
								PzDialogRJ.getAvaliableRjString());
						// The four type codes from TipDokumentConfig go both into the CASE
						// expressions and into the d1.tip IN list, so the same four document types
						// are counted and filtered.
						upit = upit.replace("%tipF%",
								TipDokumentConfig.get().FAKTURA);
						upit = upit.replace("%tipFI%",
								TipDokumentConfig.get().FISKALNI_IZVESTAJ);
						upit = upit.replace("%tipFR%",
								TipDokumentConfig.get().FISKALNI_RACUN);
						upit = upit.replace("%tipFS%",
								TipDokumentConfig.get().FAKTURA_SERVISA);

					} else {
						// Detail queries, also used for the per-invoice level in both view modes.
						// The article query sums the quantities of the original lines (ad1) and of
						// the linked documents (ad2). It keeps prices and discount as plain
						// columns, converted through %valuta% when a currency is chosen.
						if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_ARTIKLA)) {
							upit = "SELECT ad1.sfrProizvod, ad1.naziv, sum(ad1.kolicina), sum(ad2.kolicina),"
									+ "ad1.prodCena%valuta%, ad1.nabCena%valuta%, ad1.procRabata, d1.oznDokumenta "
									+ "FROM Radnajedinica rj, "
									+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) "
									+ povrati
									+ "WHERE %valutaW% d1.oznRj = rj.oznRj AND d1.oznOgranak = rj.oznOgranak AND rj.oznRj IN (%listaRj%) "
									+ "and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%') AND d1.storno = 0 and d1.arhiviran = 1 ";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_FAKTURE)) {
							// Per invoice: one row per customer and document number, with the same
							// four amounts as the summary queries.
							upit = "SELECT k.sfrKomitent, k.naziv, d1.oznDokumenta, "
									+ "sum(CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFR%') THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% "
									+ "WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.kolicina*ad1.prodCena)%valuta% "
									+ "ELSE 0 END), "
									+ "sum(coalesce(ad2.iznos, 0)%valuta%), "
									+ "sum((ad1.kolicina*ad1.nabCena)%valuta%), "
									+ "sum((ad2.nabIznos)%valuta%) "
									+ "FROM Radnajedinica rj, "
									+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) "
									+ povrati
									+ "WHERE %valutaW% d1.oznRj=rj.oznRj and d1.oznOgranak=rj.oznOgranak and d1.storno = 0 and d1.arhiviran = 1 "
									+ "and rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_USER_A)) {
							// Per user in detail: rows are split by document number and customer.
							// Here %valutaW% sits after the first join condition, and because its
							// text ends with and, the clause stays well formed. With code EUR it
							// reads d1.oznRj=rj.oznRj and kurs.oznValuta='EUR' and
							// d1.oznOgranak=...
							upit = "SELECT d1.usernamepoc, d1.oznDokumenta, "
									+ "sum(CASE WHEN (d1.tip = '%tipF%'  or d1.tip = '%tipFR%') THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% "
									+ "WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.kolicina*ad1.prodCena)%valuta% "
									+ "ELSE 0 END), "
									+ "sum(coalesce(ad2.iznos, 0)%valuta%), "
									+ "sum((ad1.kolicina*ad1.nabCena)%valuta%), "
									+ "sum((ad2.nabIznos)%valuta%), "
									+ "k.sfrKomitent, k.naziv "
									+ "FROM Radnajedinica rj, "
									+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) "
									+ povrati
									+ "WHERE d1.oznRj=rj.oznRj and %valutaW% d1.oznOgranak=rj.oznOgranak and d1.storno = 0 and d1.arhiviran = 1 "
									+ "and rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_KUPCA)) {
							upit = "SELECT k.sfrKomitent, k.naziv, d1.oznDokumenta, "
									+ "sum(CASE WHEN (d1.tip = '%tipF%' or d1.tip = '%tipFR%') THEN (ad1.kolicina*ad1.prodCena*(1-ad1.procRabata/100))%valuta% "
									+ "WHEN (d1.tip = '%tipFS%' or d1.tip = '%tipFI%') THEN (ad1.kolicina*ad1.prodCena)%valuta% "
									+ "ELSE 0 END), "
									+ "sum(coalesce(ad2.iznos, 0)%valuta%), "
									+ "sum((ad1.kolicina*ad1.nabCena)%valuta%), "
									+ "sum((ad2.nabIznos)%valuta%) "
									+ "FROM Radnajedinica rj, "
									+ "(Dokument d1 INNER JOIN ArtikalDokument ad1 ON d1.idDok = ad1.idDok LEFT JOIN Komitent k ON d1.sfrKomitent = k.sfrKomitent %valutaF%) "
									+ povrati
									+ "WHERE %valutaW% d1.oznRj=rj.oznRj and d1.oznOgranak=rj.oznOgranak and d1.storno = 0 and d1.arhiviran = 1 "
									+ "and rj.oznRj IN (%listaRj%) and d1.tip IN ('%tipF%', '%tipFI%', '%tipFS%', '%tipFR%')";
						}
						// Same unit filter as in the summary branch. It applies only when
						// panelRBs1 is at NA_NIVOU_RJ, the same condition under which
						// actionPerformed returned early unless rj was set.
						if (panelRBs1.getSelectedValue().equals(NA_NIVOU_RJ)) {
							upit += " and rj.oznRj=':oznRj' and rj.oznOgranak=':oznOgranak'";
							upit = upit.replace(":oznRj", rj.getId().getOznRj());
							upit = upit.replace(":oznOgranak", rj.getId()
									.getOznOgranak());
						}
						if (panelRBs3.getSelectedValue().equals(
								U_ZADATOM_PERIODU)) {
							upit += " and d1.datum>=':datumOd' and d1.datum<=':datumDo' ";
							upit = upit.replace(":datumOd", dfPocetni.getVal()
									.toString());
							upit = upit.replace(":datumDo", dfKrajnji.getVal()
									.toString());
						}
						// Every detail grouping includes the document number, so each document
						// gets its own row within its user, customer or invoice.
						if (panelRBs2.getSelectedValue().equals(NA_NIVOU_USER_A)) {
							upit += " GROUP BY d1.usernamepoc, d1.oznDokumenta, k.sfrKomitent, k.naziv ORDER BY d1.usernamepoc, d1.oznDokumenta, k.sfrKomitent";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_KUPCA)) {
							upit += " GROUP BY k.sfrKomitent, k.naziv, d1.oznDokumenta ORDER BY k.sfrKomitent, d1.oznDokumenta";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_FAKTURE)) {
							upit += " GROUP BY k.sfrKomitent, k.naziv, d1.oznDokumenta  ORDER BY d1.oznDokumenta";
						} else if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_ARTIKLA)) {
							// The detail article query selects quantity, prices and discount
							// without aggregation, so they are grouped and each distinct price
							// line of an article stays its own row. %valutaG% adds the rate
							// columns for the same reason when prices are converted by them.
							upit += " GROUP BY ad1.sfrProizvod, ad1.sfrSort, ad1.naziv, ad1.kolicina, "
									+ "ad1.prodCena, ad1.nabCena, ad1.procRabata, k.sfrKomitent, k.naziv, d1.usernamepoc, d1.oznDokumenta %valutaG% ORDER BY ad1.sfrSort, d1.oznDokumenta";
						}

						// %valutaG% appears only in the article grouping, so only that level
						// replaces it. With a currency it adds the two rate columns to GROUP BY;
						// without one it becomes a blank.
						if (panelRBs2.getSelectedValue().equals(
								NA_NIVOU_ARTIKLA)) {
							upit = upit
									.replace(
											"%valutaG%",
											valuta.equals("") ? " " : ",kurs.srednji, kurs.jedinica");
						}

						upit = upit
								.replace(
										"%valuta%",
										valuta.equals("") ? " " : "*kurs.jedinica/kurs.srednji");
						upit = upit
								.replace(
										"%valutaF%",
										valuta.equals("") ? " "
												: " INNER JOIN Kurs kurs ON kurs.datum = d1.datPrometa");
						upit = upit
								.replace(
										"%valutaW%",
										valuta.equals("") ? " "
												: " kurs.oznValuta='" + valuta
														+ "' and ");

						if (PzDialogRJ.getAvaliableRjString().equals("")) {
							throw new PzInfoException(
									"Informacija! Došlo je do greške prilikom dobavljanja liste dostupnih radnih jedinica! Pokušajte ponovo!");
						}

						upit = upit.replace("%listaRj%",
								PzDialogRJ.getAvaliableRjString());
						upit = upit.replace("%tipF%",
								TipDokumentConfig.get().FAKTURA);
						upit = upit.replace("%tipFI%",
								TipDokumentConfig.get().FISKALNI_IZVESTAJ);
						upit = upit.replace("%tipFR%",
								TipDokumentConfig.get().FISKALNI_RACUN);
						upit = upit.replace("%tipFS%",
								TipDokumentConfig.get().FAKTURA_SERVISA);

					}
					// The assembled text runs as native SQL, so it uses database table and column
					// names rather than entity names.
					q = em.createNativeQuery(upit);
					// The EclipseLink hint makes getSingleResult return a ScrollableCursor over
					// the native result instead of a list, so rows are fetched as the report reads
					// them. The cursor outlives this method and the commit below. It is consumed
					// in showReports and closed when no rows are found, when the next run starts
					// or when the dialog is disposed.
					q.setHint("eclipselink.cursor.scrollable", "True");
					cursor = (ScrollableCursor) q.getSingleResult();
					// size() gives the row count of the cursor; done checks the same count to
					// decide whether to show a report.
					System.out.println("Kursor je nasao faktura" + cursor.size());
					em.getTransaction().commit();
					return null;
				}

				@Override
				protected void done() {
					// get() rethrows, wrapped in ExecutionException, any exception from
					// doInBackground. A failed query or the PzInfoException about the unit list
					// therefore lands in the catch block, which reports it and hides the status
					// dialog.
					try {
						get();
						// An empty result closes the cursor at once and clears the field, so
						// neither dispose nor the next run finds anything to close. The status
						// dialog is hidden before returning.
						if (cursor.size() == 0) {
							cursor.close();
							cursor = null;
							JOptionPane.showMessageDialog(getParent(),
									"Nema podataka za prikazivanje",
									"Informacija",
									JOptionPane.INFORMATION_MESSAGE);
							PzWorkerDialog.hideStatus();
							return;
						}
						showReports();
					} catch (Exception e) {
						PzMysqlExceptionHandler.handle(
								PzDialogRucPoRaznimOsnovama.this, e);
						PzWorkerDialog.hideStatus();
					} finally {
						// Rolls back a transaction that doInBackground left open, for example when
						// the query failed before commit. The manager is then closed on every path
						// through done.
						if (em.getTransaction().isActive()) {
							em.getTransaction().rollback();
						}
						em.close();
					}
				}
			};
			worker.execute();
		}
	}

	@Override
	public void dispose() {
		// Closes the cursor left by the last run that found rows. The null check covers dialogs
		// closed without a run or after an empty result.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		super.dispose();
	}

	/**
	 * Wraps the shared cursor in a report data source with a result-set adapter, then picks the
	 * compiled report file and title from panelRBs2 and panelRBs4 so they match the query that
	 * produced the cursor. done calls it only after the cursor has rows.
	 */
	private void showReports() throws Exception {
		List<Object> data = new Vector<Object>();
		Date today = PzDateUtility.getCurrentDate();
		PzDataSourceExtended ds = new PzDataSourceExtended(data, cursor);
		ds.setAdapter(new PzResultSetDataSourceAdapter());
		String subtitle = "";
		String title = "";
		String fname = "";

		// Currency line for the report: Dinar for the blank choice, otherwise the text of the
		// chosen cbValute entry.
		String valuta = "Vrednosti su izražene u valuti: "
				+ (cbValute.getSelectedChoice().getValue().equals("") ? "Dinar"
						: cbValute.getSelectedChoice().getText());

		// The per-invoice level always uses the detailed report, matching its use of the detail
		// query. The other levels pick the zbirno or detaljno file from panelRBs4.
		if (panelRBs2.getSelectedValue().equals(NA_NIVOU_FAKTURE)) {
			title = "ORENTACIONA RAZLIKA U CENI NA NIVOU FAKTURE";
			fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.fakture.detaljno.jasper";
		} else if (panelRBs2.getSelectedValue().equals(NA_NIVOU_USER_A)) {
			if (panelRBs4.getSelectedValue().equals(ZBIRNI_PREGLED)) {
				fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.usera.zbirno.jasper";
			} else {
				fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.usera.detaljno.jasper";
			}
			title = "ORENTACIONA RAZLIKA U CENI NA NIVOU KORISNIKA-A I FAKTURE";
		} else if (panelRBs2.getSelectedValue().equals(NA_NIVOU_KUPCA)) {
			if (panelRBs4.getSelectedValue().equals(ZBIRNI_PREGLED)) {
				fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.kupca.zbirno.jasper";
			} else {
				fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.kupca.detaljno.jasper";
			}
			title = "ORENTACIONA RAZLIKA U CENI NA NIVOU KUPCA I FAKTURE";
		} else if (panelRBs2.getSelectedValue().equals(NA_NIVOU_ARTIKLA)) {
			if (panelRBs4.getSelectedValue().equals(ZBIRNI_PREGLED)) {
				fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.artikal.zbirno.jasper";
			} else {
				fname = "rs/evvinor/analitike/resource/reports/compiled/RUC.nivo.artikal.detaljno.jasper";
			}
			title = "ORENTACIONA RAZLIKA U CENI NA NIVOU ARTIKLA I FAKTURE";
		}

		// The subtitle stays empty when there is no period limit. Otherwise it formats both dates
		// through PzDateUtility, while the query pastes them via toString.
		if (panelRBs3.getSelectedValue().equals(U_ZADATOM_PERIODU)) {
			subtitle = "u periodu od "
					+ PzDateUtility.formatDate(dfPocetni.getVal()) + " do "
					+ PzDateUtility.formatDate(dfKrajnji.getVal());
		}

		// Report parameters under these keys; reklama is passed as an empty string here.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("subtitle", subtitle);
		params.put("datum", today);
		params.put("reklama", "");
		params.put("valuta", valuta);

		// The firm record is added to the list handed to the data source above.
		data.add(PzFirma.getFirma());

		// The report file is loaded as a class-path resource from the path chosen above, and the
		// title is passed both as a parameter and as the last argument.
		PzReportManager.createAndShowReport(this, ds, getClass()
				.getClassLoader().getResource(fname), params, title);
	}
}

/*
 * Builds a "current situation" invoice (Faktura) from values the caller placed in the shared
 * session, then archives it with its tax row, parameters and any advance payments. The constructor
 * lays out the form, shows the customer's remaining advance and paints the panel. The confirm
 * button works in steps. "potvrdi" builds the invoice in the field f and locks the inputs. An
 * optional "avans" opens ZatvoriFakturuAvansom and collects the payments it leaves in the session.
 * "kraj" asks for a work unit and saves everything in one transaction, then shows a report and
 * closes this dialog and its owner. "avans" and "kraj" both use f, so they only become reachable
 * after "potvrdi" has run.
 */
package rs.evvinor.proizvodnja.gui.gradjevinarstvo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzIdGen;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Fakturaparameter;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.RadniNalog;
import rs.evvinor.db.entity.Taksafaktura;
import rs.evvinor.db.entity.TaksafakturaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.db.entity.Tekuciracun;
import rs.evvinor.db.entity.Uplata;
import rs.evvinor.db.management.PzPorukeManager;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.sifarnici.util.KomitentPrometUtility;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class ArhivaFaktura extends PzDialog {

	/**
	 * Parameter name stored as a Fakturaparameter when advance payments are archived with the
	 * invoice. It is public and not final, so other code can reassign it.
	 */
	public static String ZATVARANJE_FAKTURE_AVANSOM_DISCRIMINATOR = "ZFA";

	/**
	 * Labels of the first radio group. actionPerformed compares the selection with SA_POREZOM to
	 * choose the gross or net amount and to decide whether a PDV tax row is added.
	 */
	public final static String SA_POREZOM = "Sa porezom";
	public final static String BEZ_POREZA = "Bez poreza";

	/**
	 * Labels of the second radio group, read only when BEZ_POREZA is selected; they set the
	 * deduction flag to 1 or 0.
	 */
	public final static String SA_PRAVOM = "Sa pravom na odbitak";
	public final static String BEZ_PRAVA = "Bez prava na odbitak";

	private static final long serialVersionUID = -4289120963825324524L;
	private PzDateField dfDatumValute;
	private JLabel lblDatumValute;
	private PzNumericOnlyTextField nfBrojDanaValute;
	private JLabel lblBrojDanaValute;
	private PzDateField dfDatumIzrade;
	private JLabel lblTekuciRacuni;
	private PzPanel pnlAvans;
	private PzButton btnAvans;
	private PzDoubleField tfOstatakAvansa;
	private JLabel lblOstatakAvansa;
	private PzRadioGroup panelRBs2;
	private PzRadioGroup panelRBs1;
	private PzPanel pnlRBS;
	private JLabel lblDatumIzrade;
	private PzPanel plGornji;
	private PzTable tblRacuni;
	private JScrollPane scPaneRacuni;
	private PzPanel plDonji;
	private JLabel lblStandardnePoruke;
	private PzTextAreaPanel taStandardnePoruke;
	private JScrollPane scPaneOpis;
	private PzButton btnPotvrdi;
	/**
	 * Payments returned by the advance dialog through the session. It stays null until "avans"
	 * runs, and "kraj" skips payment handling while it is null.
	 */
	private Vector<Uplata> uplataList;
	//lista se popunjava na kraju ZatvoriFakturuAvansom dijaloga
	private Faktura f; //cuvamo geterovani
	/**
	 * Work unit chosen in the "kraj" step; null means the choice was cancelled and nothing is
	 * saved.
	 */
	private Radnajedinica rj;
	
	/**
	 * initGUI must run first because postInit and paintPanel write to components it creates.
	 */
	public ArhivaFaktura(PzDialog dialog) {
		super(dialog);
		initGUI();
		postInit();

		paintPanel();
	}

	/**
	 * Looks up the customer under session key "komitent" and shows its remaining advance. A value
	 * above zero later unlocks the advance controls. Any exception, including a missing customer,
	 * goes to the handler and leaves the field at its initial value.
	 */
	private void postInit() {
		try {
			tfOstatakAvansa.setVal(
				KomitentPrometUtility.getOstatakAvansaKupci(((Komitent)
					getSession().getParameter("komitent")).getSfrKomitent()));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}

	}

	/**
	 * Uses the gradient stored in the session when there is one, otherwise the default gradient.
	 */
	private void paintPanel() {
		plDonji.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null)
			plDonji.setGradient((PzGradient) getSession().getParameter("gradient"));
		else
			plDonji.setGradient(PzGradient.DEFAULT_GRADIENT);

	}

	/**
	 * Layout: a top row of date fields, a row of radio groups with the advance controls, then the
	 * accounts table and the message area side by side, and the confirm button at the bottom. Any
	 * exception during construction goes to the handler.
	 */
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			setTitle("Arhiva fakture ");
			{
				plDonji = new PzPanel();
				GridBagLayout plDonjiLayout = new GridBagLayout();
				getContentPane().add(plDonji, BorderLayout.CENTER);
				plDonji.setPreferredSize(new java.awt.Dimension(576, 274));
				// Five rows: the top fields, the radio panel, a label row, the table and text area
				// spanning rows 2–3, and the button row. Only row 2 takes extra height.
				plDonjiLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.0, 0.0 };
				plDonjiLayout.rowHeights = new int[] { 42, 83, 27, 140, 33 };
				plDonjiLayout.columnWeights = new double[] { 0.1, 0.1 };
				plDonjiLayout.columnWidths = new int[] { 355, 355 };
				plDonji.setLayout(plDonjiLayout);
				{
					scPaneRacuni = new JScrollPane();
					// The table spans rows 2–3 and shares its first cell with lblTekuciRacuni; the
					// 25-pixel top inset leaves room for that label.
					plDonji.add(scPaneRacuni, new GridBagConstraints(0, 2, 1, 2, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(25, 5, 0, 5), 0, 0));

					List<Tekuciracun> data = PzFirma.getFirma().getTekuciracuns();
					tblRacuni = new PzTable(data, Tekuciracun.class);
					// Enter in the accounts table moves focus to the message area instead of
					// changing the selected row.
					tblRacuni.setEnterAction(new AbstractAction() {

						@Override
						public void actionPerformed(ActionEvent e) {
							taStandardnePoruke.getArea().requestFocusInWindow();
						}
					});
					tblRacuni.hideColumnByName("Podrazumevani");

					// Preselects the first view row whose model column 0 parses to 1, or row 0
					// when none does. For example, column values 0, 1, 1 select view row 1. A
					// non-numeric value throws NumberFormatException, which goes to initGUI's
					// handler.
					if (tblRacuni.getDataSize() > 0) {
						int index = 0;

						for (int i = 0; i < tblRacuni.getDataSize(); i++) {
							int vrednost = Integer.parseInt(tblRacuni.getModel()
								.getValueAt(tblRacuni.convertRowIndexToModel(i), 0)
								.toString());
							if (vrednost == 1) {
								index = i;
								break;
							}
						}

						tblRacuni.setRowSelectionInterval(index, index);
					}
					scPaneRacuni.setViewportView(tblRacuni);
					tblRacuni.setPreferredSize(new java.awt.Dimension(348, 142));
				}
				{
					btnPotvrdi = new PzButton();
					plDonji.add(btnPotvrdi, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 0), 0, 0));
					btnPotvrdi.setText("Potvrdi");
					btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader()
						.getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
					btnPotvrdi.setActionCommand("potvrdi");
					btnPotvrdi.addActionListener(this);
					btnPotvrdi.setPreferredSize(new java.awt.Dimension(120, 30));
					// Ctrl+W triggers the same command as clicking the button, so it also advances
					// through the steps.
					btnPotvrdi.setShortcut("ctrl+w");
				}
				{
					scPaneOpis = new JScrollPane();
					plDonji.add(scPaneOpis, new GridBagConstraints(1, 2, 1, 2, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(25, 0, 0, 5), 0, 0));
					taStandardnePoruke = new PzTextAreaPanel();
					scPaneOpis.setViewportView(taStandardnePoruke);
				}
				{
					lblStandardnePoruke = new JLabel();
					plDonji.add(lblStandardnePoruke, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 1, 0, 0), 0,
						0));
					lblStandardnePoruke.setText("Standardne poruke");
					lblStandardnePoruke.setName("lblStandardnePoruke");
				}
				{
					lblTekuciRacuni = new JLabel();
					plDonji.add(lblTekuciRacuni, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 6, 0, 0), 0,
						0));
					lblTekuciRacuni.setText("Tekući računi");
					lblTekuciRacuni.setName("lblTekuciRacuni");
				}
				{
					plGornji = new PzPanel();
					plDonji.add(plGornji, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 10, 0, 0), 0, 0));
					GridBagLayout plGornjiLayout = new GridBagLayout();
					plGornjiLayout.rowWeights = new double[] { 0.0 };
					plGornjiLayout.rowHeights = new int[] { 30 };
					plGornjiLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					plGornjiLayout.columnWidths = new int[] { 86, 90, 99, 90, 86, 90, 20 };
					plGornji.setLayout(plGornjiLayout);
					plGornji.setOpaque(false);
					{
						lblDatumIzrade = new JLabel();
						plGornji.add(lblDatumIzrade, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.BOTH,
							new Insets(5, 10, 0, 5), 0, 0));
						lblDatumIzrade.setText("Datum izrade");
					}
					{
						dfDatumIzrade = new PzDateField();
						plGornji.add(dfDatumIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(5, 0, 0, 0), 0, 0));
						dfDatumIzrade.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						// A date whose year is neither 0 nor the current year is accepted only if
						// the user answers Yes to the confirmation. A year of 0 is rejected.
						// Returning false keeps focus in the field, as InputVerifier does.
						dfDatumIzrade.setInputVerifier(new InputVerifier() {

							@Override
							public boolean verify(JComponent input) {
								if (dfDatumIzrade.getYear() != 0
									&& dfDatumIzrade.getYear() != PzDateUtility.getCurrentYear()) {
									int rez = PzSwingUtility
										.daNeDijalog(SwingUtilities.getRoot(null),
											"Datum nije iz tekuće godine! Nastavak rada?",
											"Pitanje", null, false);

									if (rez == JOptionPane.YES_OPTION)
										return true;
									else
										return false;
								}
								if (dfDatumIzrade.getYear() == 0)
									return false;
								return true;
							}
						});
						// The creation date starts as today, and keyRel uses it as the base for
						// the due date.
						dfDatumIzrade.setDefaultDate(PzDateUtility.getCurrentDate());
					}
					{
						lblBrojDanaValute = new JLabel();
						plGornji.add(lblBrojDanaValute, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.BOTH,
							new Insets(5, 10, 0, 5), 0, 0));
						lblBrojDanaValute.setText("Broj dana valute");
					}
					{
						nfBrojDanaValute = new PzNumericOnlyTextField();
						plGornji.add(nfBrojDanaValute, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(5, 0, 0, 0), 0, 0));
						nfBrojDanaValute.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						nfBrojDanaValute.setPreferredSize(new java.awt.Dimension(49, 24));
						// The day count starts at 0 and is limited to 5 characters. Pressing Enter
						// in this field recomputes the due date through keyRel.
						nfBrojDanaValute.setVal(0);
						nfBrojDanaValute.setMaxLength(5);
						nfBrojDanaValute.addKeyListener(new KeyAdapter() {

							public void keyPressed(KeyEvent evt) {

								keyRel(evt);
							}
						});
					}
					{
						lblDatumValute = new JLabel();
						plGornji.add(lblDatumValute, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.BOTH,
							new Insets(5, 10, 0, 5), 0, 0));
						lblDatumValute.setText("Datum valute");
					}
					{

						dfDatumValute = new PzDateField();
						plGornji.add(dfDatumValute, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.WEST, GridBagConstraints.BOTH,
							new Insets(5, 0, 0, 0), 0, 0));
						dfDatumValute.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
						dfDatumValute.setDefaultDate(PzDateUtility.getCurrentDate());
						// Same year check as the creation date, applied to the due date.
						dfDatumValute.setInputVerifier(new InputVerifier() {

							@Override
							public boolean verify(JComponent input) {
								if (dfDatumValute.getYear() != 0
									&& dfDatumValute.getYear() != PzDateUtility.getCurrentYear()) {
									int rez = PzSwingUtility
										.daNeDijalog(SwingUtilities.getRoot(null),
											"Datum nije iz tekuće godine! Nastavak rada?",
											"Pitanje", null, false);

									if (rez == JOptionPane.YES_OPTION)
										return true;
									else
										return false;
								}
								if (dfDatumValute.getYear() == 0)
									return false;
								return true;
							}
						});
					}
				}
				{
					pnlRBS = new PzPanel();
					GridBagLayout pnlRBSLayout = new GridBagLayout();
					plDonji.add(pnlRBS, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
					pnlRBSLayout.rowWeights = new double[] { 0.1, 0.1, 0.1, 0.1 };
					pnlRBSLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					pnlRBSLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
					pnlRBSLayout.columnWidths = new int[] { 8, 133, 142, 7 };
					pnlRBS.setLayout(pnlRBSLayout);
					pnlRBS.setOpaque(false);
					{
						// Choosing SA_POREZOM disables the second group; any other selection
						// enables it. The second group's value is only read on the untaxed path.
						panelRBs1 = new PzRadioGroup(new String[] { SA_POREZOM, BEZ_POREZA });
						panelRBs1.setOpaque(false);

						BoxLayout panelTipDokLayout1 = new BoxLayout(panelRBs1, BoxLayout.Y_AXIS);
						panelRBs1.setLayout(panelTipDokLayout1);
						pnlRBS.add(panelRBs1, new GridBagConstraints(1, 0, 1, 3, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
						panelRBs1.setBorder(BorderFactory.createTitledBorder("Tip dokumenta"));
						panelRBs1.setSelectedValue(SA_POREZOM);
						panelRBs1.addRadioGroupListener(new PzRadioGroupListener() {

							public void selectionChanged(PzRadioGroupEvent evt) {
								if (evt.getValue().equals(SA_POREZOM))
									panelRBs2.setEnabled(false);

								else
									panelRBs2.setEnabled(true);
							}
						});
					}
					{
						panelRBs2 = new PzRadioGroup(new String[] { SA_PRAVOM, BEZ_PRAVA });
						BoxLayout panelBezPLayout = new BoxLayout(panelRBs2, BoxLayout.Y_AXIS);
						panelRBs2.setLayout(panelBezPLayout);
						pnlRBS.add(panelRBs2, new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
						panelRBs2.setBorder(BorderFactory.createTitledBorder("Bez poreza"));
						panelRBs2.setSelectedValue(SA_PRAVOM);
						// Starts disabled to match the initial SA_POREZOM selection.
						panelRBs2.setEnabled(false);
						panelRBs2.setOpaque(false);
					}
					{
						pnlAvans = new PzPanel();
						GridBagLayout pnlAvansLayout = new GridBagLayout();
						pnlRBS.add(pnlAvans, new GridBagConstraints(3, 0, 1, 4, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
						pnlAvansLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
						pnlAvansLayout.rowHeights = new int[] { 7, 25, 7, 7 };
						pnlAvansLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.1 };
						pnlAvansLayout.columnWidths = new int[] { 16, 85, 166, 7 };
						pnlAvans.setLayout(pnlAvansLayout);
						pnlAvans.setOpaque(false);
						{
							lblOstatakAvansa = new JLabel();
							pnlAvans.add(lblOstatakAvansa, new GridBagConstraints(1, 1, 1, 1, 0.0,
								0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
							lblOstatakAvansa.setText("Ostatak avansa");
							lblOstatakAvansa.setEnabled(false);
						}
						{
							tfOstatakAvansa = new PzDoubleField();

							pnlAvans.add(tfOstatakAvansa, new GridBagConstraints(2, 1, 1, 1, 0.0,
								0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
							// Display only; "potvrdi" enables it only when the remaining advance
							// is above zero.
							tfOstatakAvansa.setEnabled(false);
							tfOstatakAvansa.setEditable(false);
							tfOstatakAvansa.setFocusable(false);
						}
						{
							btnAvans = new PzButton();
							pnlAvans.add(btnAvans, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 0, 0), 0, 0));
							btnAvans.setIcon(new ImageIcon(getClass().getClassLoader()
								.getResource("rs/evvinor/proizvodnja/resource/img/check.png")));
							btnAvans.setPreferredSize(new java.awt.Dimension(115, 55));
							btnAvans.setText("Zatvori fakturu avansom");
							btnAvans.setActionCommand("avans");
							btnAvans.addActionListener(this);
							// Stays disabled until "potvrdi" has built the invoice that the
							// advance dialog receives.
							btnAvans.setEnabled(false);
						}
					}
				}
			}
			pack();
			// The fixed size set after pack replaces the packed size.
			this.setSize(637, 385);
			setResizable(false);
			// Injects resource values from the application framework into the content pane's
			// components, such as the two labels given names above.
			Application.getInstance().getContext().getResourceMap(getClass())
				.injectComponents(getContentPane());
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * On Enter, sets the due date to the creation date plus the entered number, using
	 * PzDateUtility.add. For example, entering 30 moves the due date 30 units from the creation
	 * date. Other keys do nothing.
	 */
	private void keyRel(KeyEvent evt) {

		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			Date date1 = dfDatumIzrade.getVal();

			int val = nfBrojDanaValute.getIntVal();

			dfDatumValute.setVal(PzDateUtility.add(date1, val));
		}
	}

	/**
	 * Dispatches on the button's command. Each call takes an EntityManager and closes it in
	 * finally, so every step uses a fresh one. The source is cast to PzButton, so only PzButtons
	 * may register this listener.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();

		EntityManager em = PzEntityManager.getEm();

		// Amounts from the session, looked up by key: iznosBezPDV, iznosSaPDV, rad, materijal and
		// indTroskovi. "kraj" calls toString on rad, materijal and indTroskovi, so those keys must
		// be present.
		@SuppressWarnings("unchecked")
		HashMap<String, BigDecimal> elementi = (HashMap<String, BigDecimal>) getSession()
			.getParameter("elementiFakture");

		try {
			if (actionCommand.equalsIgnoreCase("potvrdi")) {
				// Builds the invoice in memory only; nothing is persisted in this branch.
				f = new Faktura();

				f.setTip(TipDokumentConfig.get().FAKTURA);
				f.setPodTip("TRENUTNA_SITUACIJA");

				f.setArhiviran((short) 1);
				f.setDatum((Date) getSession().getParameter("datumFakture"));

				f.setDatArh(dfDatumIzrade.getVal()); // datum izrade
				f.setDatPrometa(dfDatumIzrade.getVal());
				f.setDatValute(dfDatumValute.getVal());

				f.setPoruka(taStandardnePoruke.getVal());

				f.setPotvrda((String) getSession().getParameter("opis")); // opis

				Tekuciracun tekuci = (Tekuciracun) tblRacuni.getSelectedEntity();

				// The selected bank account is stored as text in the form "number, bank".
				f.setTekuciRacun(tekuci.getBrRacuna() + ", " + tekuci.getBanka());

				f.setTaksafakturas(null);
				f.setRadninalog((RadniNalog) getSession().getParameter("radninalog"));

				f.setIznosBezPoreza(elementi.get("iznosBezPDV"));
				f.setKomitent((Komitent) getSession().getParameter("komitent"));

				// Takes the next value from the "FAKTURA_TRENUTNE_SIT_ID" generator and sets it
				// before formirajOznaku is called.
				int rbroj = PzIdGen.getNextId("FAKTURA_TRENUTNE_SIT_ID", 1).getIdVal();
				f.setrBroj(rbroj);
				f.formirajOznaku();

				f.setKurs((Double) getSession().getParameter("kurs"));

				// The taxed path stores the gross amount and sets the tax flag. The untaxed path
				// stores the net amount and sets only the deduction flag from the second group.
				if (panelRBs1.getSelectedValue().equals(SA_POREZOM)) {
					f.setIznos(elementi.get("iznosSaPDV"));
					f.setSaPorezom(1);
				} else {
					if (panelRBs2.getSelectedValue().equals(SA_PRAVOM))
						f.setSaPravomNaOdbitak(1);
					else
						f.setSaPravomNaOdbitak(0);
					f.setIznos(elementi.get("iznosBezPDV"));
				}

				f.setArtikalfakturas(null);

				// Taxed invoices get one PDV row whose amount is gross minus net, with the net
				// amount as its base. For example, gross 1200 and net 1000 give tax 200 on a base
				// of 1000.
				if (panelRBs1.getSelectedValue().equals(SA_POREZOM)) {
					Tarifnagrupa tg = (Tarifnagrupa) getSession().getParameter("tarifnaGrupa");

					Taksafaktura taksa = new Taksafaktura();
					TaksafakturaPK id = new TaksafakturaPK();
					id.setIdDok(f.getIdDok());
					id.setOznTarGr(tg.getOznTarGr());

					taksa.setTarifnagrupa(tg);
					taksa.setDokument(f);
					taksa.setId(id);
					taksa.setIznos(f.getIznos().subtract(f.getIznosBezPoreza()));
					taksa.setOsnovica(f.getIznosBezPoreza());
					taksa.setVrsta("PDV");
					taksa.setTip(PzTaksaDokument.TIP_IZRACUNATI);

					f.setTaksafakturas(new Vector<Taksafaktura>());
					f.getTaksafakturas().add(taksa);

				}

				// Turns the button into "Kraj" so the next click runs the saving branch. The
				// advance controls are unlocked only when there is a remaining advance.
				btnPotvrdi.setText("Kraj");
				btnPotvrdi.setActionCommand("kraj");
				if (tfOstatakAvansa.getVal() > 0) {
					lblOstatakAvansa.setEnabled(true);
					tfOstatakAvansa.setEnabled(true);
					btnAvans.setEnabled(true);
				}

				setDisabledComponents();

				// The first standard message, if any, is prefilled. The area stays editable after
				// locking and is read again in "kraj".
				List<String> poruke = PzPorukeManager.getPoruke(f, em);

				if (poruke.size() != 0)
					taStandardnePoruke.setVal(poruke.get(0));

			} else if (actionCommand.equalsIgnoreCase("avans")) {
				// Resets the paid amount to zero and passes the customer, date and invoice to the
				// advance dialog through the session. After showDialog returns, the payments are
				// read under the key idDok + "avansi".
				f.setUplata(new BigDecimal(0));
				getSession().putParameter("komitent", f.getKomitent());
				getSession().putParameter("datumDokumenta", f.getDatum());
				getSession().putParameter("dokument", f);
				showDialog(ZatvoriFakturuAvansom.class);

				uplataList = new Vector<Uplata>();
				uplataList = (Vector) getSession().getParameter(f.getIdDok() + "avansi");

			} else if (actionCommand.equalsIgnoreCase("kraj")) {

				// Asks for a work unit, excluding 'E'. On cancel nothing is saved and the dialog
				// stays open, so "Kraj" can be pressed again.
				rj = PzDialogRJ.getRJExcluding(this, new Character[] { 'E' });
				if (rj != null) {

					// Everything from here to the commit runs in one transaction, and the catch
					// block rolls it back on failure.
					em.getTransaction().begin();

					f.setRadnajedinica(rj);

					// The parameters are created after snimiDokument, so they take the invoice id
					// as it stands after saving.
					PzDokumentManager.getInstance().snimiDokument(f, false, null, em);

					Fakturaparameter rad = new Fakturaparameter(f.getIdDok(), "rad", elementi.get(
						"rad").toString(), "");
					Fakturaparameter materijal = new Fakturaparameter(f.getIdDok(), "materijal",
						elementi.get("materijal").toString(), "");
					Fakturaparameter indtroskovi = new Fakturaparameter(f.getIdDok(), "indtroskovi",
						elementi.get("indTroskovi").toString(), "");

					f.addFakturaparameter(rad);
					f.addFakturaparameter(materijal);
					f.addFakturaparameter(indtroskovi);
					f.setPoruka(taStandardnePoruke.getVal());

					// The work order is loaded through this EntityManager so its change joins the
					// transaction. Its direct work grows by the rad amount; for example, 500 plus
					// 120 gives 620.
					RadniNalog r = em.find(RadniNalog.class, f.getRadninalog()
						.getOznRadniNalog());
					r.setDirektanRad(r.getDirektanRad().add(elementi.get("rad")));

					// The paid amount becomes the sum of the returned payments; for example,
					// payments of 300 and 200 give 500.
					if (uplataList != null) {
						f.setUplata(new BigDecimal(0)); // the advance dialog already added them once
						for (int i = 0; i < uplataList.size(); i++) {
							f.setUplata(f.getUplata().add(uplataList.get(i).getIznos()));
						}

					}
					// Copies the work order's existing invoices into f's list. A new Vector is
					// created only when there are any, so the loop runs only in that case.
					if (!r.getFakturas().isEmpty()) {
						f.setFakturas(new Vector<Faktura>());
					}
					for (Faktura fr : r.getFakturas()) {
						f.getFakturas().add(
							fr);
					}

					PzDokumentManager.getInstance().arhivirajDokument(f, false, null, em);

					// Each payment is linked to the invoice's label and id and archived. One
					// parameter under ZATVARANJE_FAKTURE_AVANSOM_DISCRIMINATOR then marks the
					// invoice.
					if (uplataList != null && uplataList.size() != 0) {
						for (int i = 0; i < uplataList.size(); i++) {
							uplataList.get(i).setOznDokumenta(f.getOznDokumenta());
							uplataList.get(i).setPoDokumentu(f.getIdDok());
							PzDokumentManager.getInstance().arhivirajDokument(uplataList.get(i),
								true, null, em);

						}
						/* skladistenje u parametar da se zna da je eventualno zatvorena avansom */
						Fakturaparameter fakP = new Fakturaparameter(f.getIdDok(),
							ZATVARANJE_FAKTURE_AVANSOM_DISCRIMINATOR, "true",
							"Zatvaranje fakture avansom");
						em.persist(fakP);
					}

					em.getTransaction().commit();

					// After the commit, the caller's invoice table and the session's work order
					// get the new invoice without a reload.
					if (getSession().getParameter("tabelaFak") != null)
						((PzTable) getSession().getParameter("tabelaFak")).insert(f, false);

					if (getSession().getParameter("radninalog") != null)
						((RadniNalog) getSession().getParameter("radninalog")).getFakturas()
							.add(f);

					// Shows the report, then disposes this window and the dialog that owns it.
					PzReportManager.createAndShowReport(this, f);

					((Window) SwingUtilities.getRoot(btnPotvrdi)).dispose();
					((PzDialog) SwingUtilities.getRoot(btnPotvrdi)).getOwner().dispose();
				}
			}
		} catch (Exception e1) {
			// Rolls back only if the failure happened while a transaction was open; the "potvrdi"
			// and "avans" branches never begin one.
			if (em.getTransaction().isActive())
				em.getTransaction().rollback();

			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			if (em.isOpen())
				em.close();
		}
	}

	/**
	 * Locks the inputs after "potvrdi" so the values already copied into f match what is shown.
	 * The message area is left enabled.
	 */
	public void setDisabledComponents() {
		lblBrojDanaValute.setEnabled(false);
		lblDatumIzrade.setEnabled(false);
		lblDatumValute.setEnabled(false);
		dfDatumIzrade.setEnabled(false);
		dfDatumValute.setEnabled(false);
		panelRBs1.setEnabled(false);
		panelRBs2.setEnabled(false);
		nfBrojDanaValute.setEnabled(false);
		tblRacuni.setEnabled(false);
	}

}

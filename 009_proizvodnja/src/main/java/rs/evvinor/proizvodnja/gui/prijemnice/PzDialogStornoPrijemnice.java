/*
 * A dialog that turns the Kalkulacija found in the session parameter "kalkulacija" into a storno
 * copy through PzEntityUtil.createStorno, lists its items in a checkbox table and can archive the
 * copy with the checked items. shouldBeShown sets up the shared kalkulacija field, fills the
 * header and builds the table, so the buttons handled by actionPerformed depend on it having
 * returned true first. The running sums pass through the screen fields: calculatePDV fills
 * pdvIznos, calculateTrosak fills troskovi, and calculateSum adds trosakBezPdv and pdvIznos to the
 * values of the checked items to fill nabavna and planska. arhiviraj checks the amount against
 * what is left, asks about an empty selection and short stock, and copies field values onto the
 * copy. It then totals and flags the costs and archives the copy and its costs in one transaction
 * before showing the report. listanje shows the same report but passes a null EntityManager, so no
 * cost is merged.
 */
package rs.evvinor.proizvodnja.gui.prijemnice;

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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.proizvodnja.gui.prijemnice.storno.Kolicina;
import rs.evvinor.proizvodnja.util.PzProizvodnjaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * The insert and update hooks below are empty; in the code shown, the document reaches the
 * database only through arhiviraj.
 */
public class PzDialogStornoPrijemnice extends PzDialogInsert {

	private static final long serialVersionUID = 1L;
	private PzPanelHeader header;
	private PzPanel mainPanel;
	private PzPanel pnlZaglavlje;
	private PzTextAreaPanel razlog;
	private PzToolBarIcon icnIzmena;
	private JPanel jPanel1;
	private PzToolBarIcon icnProbnoListanje;
	/**
	 * Editable value that arhiviraj adds to nabavna to form the document's iznos; listanje copies
	 * it onto the document unchanged.
	 */
	private PzDoubleField zaokruzenje;
	private JLabel jLabel5;
	private PzDoubleField pdvIznos;
	private JLabel jLabel4;
	private JTextField nazivDobavljaca;
	private PzDoubleField troskovi;
	private PzDoubleField planska;
	/**
	 * Read-only total written only by calculateSum; arhiviraj compares it with the amount still
	 * open and stores it, plus zaokruzenje, as iznos.
	 */
	private PzDoubleField nabavna;
	private PzPanel pnlRight;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private PzTextField brDokumenta;
	private JComboBox tipDokumenta;
	/**
	 * Editable base that calculateSum (into nabavna) and calculateTrosak (into troskovi) both
	 * start from; fillDokument fills it from the document.
	 */
	private PzDoubleField trosakBezPdv;
	private JLabel jLabel7;
	private PzNumericOnlyTextField sfrKomitent;
	private JPanel pnlTable;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnAzurPdv;
	private PzToolBarIcon icnAzurTroskova;
	private JPanel pnlIcons1;
	private JScrollPane scpIcons;
	private PzTable table;
	private JScrollPane scpArtikli;
	private JLabel labelTroskovi;
	private JLabel labelPlanska;
	private JLabel labelNabavna;
	private JPanel pnlSumarneVrednosti;
	private JSplitPane splitPane;
	private JLabel jLabel12;
	private JLabel jLabel11;
	private PzDateField datDokumenta;
	private PzDateField datIzrade;
	private JLabel jLabel1;
	private PzComponentGroup compGroupZaglavlje;
	private PzComponentGroup compGroupTable;
	private ButtonGroup pdv;
	/**
	 * Storno copy built in shouldBeShown; every calculation, the preview and the archive path all
	 * read and change this one object.
	 */
	private Kalkulacija kalkulacija;
	private PzComponentGroup compGroupPDV;
	/**
	 * Item quantities as they were when the copy was made, keyed by product code and row number;
	 * null until shouldBeShown runs.
	 */
	private HashMap<String, Double> mapaKolicina = null;

	
	/**
	 * Builds the components and the background gradient only; no document is loaded until
	 * shouldBeShown is called.
	 */
	public PzDialogStornoPrijemnice(PzDialog parent) {
		super(parent);
		initGUI();
		paintPanel();
	}

	/**
	 * Prepares the dialog and reports whether it may be shown; any exception goes to
	 * PzMysqlExceptionHandler and the answer becomes false.
	 */
	public boolean shouldBeShown() {
		try {
			kalkulacija = (Kalkulacija) PzEntityUtil.createStorno((Kalkulacija) getSession().getParameter("kalkulacija"));

			getSession().putParameter("TRENUTNI_DOKUMENT", kalkulacija);

			// Tax entries of type TIP_UKALKULISANI are dropped from the copy through the iterator,
			// which standard Java collections allow during iteration, so the PDV sum below counts
			// only the remaining entries.
			if (kalkulacija.getTaksakalkulacijas() != null) {
				Iterator<Taksakalkulacija> i = kalkulacija.getTaksakalkulacijas().iterator();
				
				while(i.hasNext()) {
					Taksakalkulacija tk = i.next();
					
					if (tk.getTip().equals(PzTaksaDokument.TIP_UKALKULISANI)) {
						i.remove();
					}
					
				}
			}
			
			// pdvIznos must hold the PDV total before the table's first calculateSum reads it. On
			// the first call table is still null, so calculatePDV skips its own refresh of the
			// sums.
			calculatePDV();
			
			// The cost list is cast to Vector; any other list type throws ClassCastException and
			// the dialog is not shown.
			calculateTrosak((Vector<Trosak>) kalkulacija.getTrosaks());

			fillDokument(kalkulacija);

			// Taken after the copy is made and before the table exists, so the map holds the
			// quantities the copy started with.
			mapaKolicina = setMapaKolicina(kalkulacija);
			
			instantiateTable();

			return true;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
			return false;
			
		}
	}

	/**
	 * Maps the key sfrProizvod + "/" + rBroj to each item's quantity, e.g. product 105 in row 2
	 * gives the key "105/2". Two items with the same key leave the quantity of the later one.
	 */
	private HashMap<String,Double> setMapaKolicina(Kalkulacija kalk) {
		HashMap<String,Double> rez = new HashMap<String,Double>();
		
		for (Artikalkalkulacija a : kalk.getArtikalkalkulacijas()) {
			rez.put(a.getId().getSfrProizvod()+"/"+a.getId().getrBroj(),a.getKolicina());
		}			
		
		return rez;
	}	
	
	/**
	 * Looks up the quantity stored by setMapaKolicina under the same key; an item whose key is
	 * missing yields null and the unboxing throws NullPointerException.
	 */
	public double getKolicinaFor(Artikalkalkulacija ak) {
		return mapaKolicina.get(ak.getId().getSfrProizvod()+"/"+ak.getId().getrBroj()).doubleValue();
	}
	
	/**
	 * Copies document number, subtype, trosakBezPdv, zaokruzenje and the komitent's code and name
	 * into the header; the document must have a komitent, and the two date fields are not set
	 * here.
	 */
	private void fillDokument(PzEntity entity) {
		Kalkulacija dokument = (Kalkulacija) entity;

		brDokumenta.setVal(dokument.getOznDokumenta());
		PzSwingUtility.setSelectedValue(dokument.getPodTip(), tipDokumenta);
		trosakBezPdv.setVal(dokument.getTrosakBezPdv());
		zaokruzenje.setVal(dokument.getZaokruzenje());
		
		sfrKomitent.setVal(dokument.getKomitent().getSfrKomitent());
		nazivDobavljaca.setText(dokument.getKomitent().getNaziv());
		
	}

	/**
	 * Uses the gradient stored in the session under "gradient" when present, otherwise
	 * PzGradient.DEFAULT_GRADIENT.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter(
					"gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	/**
	 * Sorts the copy's item list in place, so the document's own list is reordered, then builds
	 * the table over it with a checkbox column toggled by F2 alone or with Alt, Ctrl or Ctrl+Alt.
	 */
	private void instantiateTable() {
		Collections.sort(kalkulacija.getArtikalkalkulacijas());
		table = new PzTable(kalkulacija.getArtikalkalkulacijas(), Artikalkalkulacija.class);

		table.getTableHeader().setFocusable(false);
		table.setCheckboxColumn(0, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.ALT_DOWN_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK),
				KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK + KeyEvent.ALT_DOWN_MASK));
		// omoguceno selektovanje svih checkboxova
		table.unCheckAll();
		scpArtikli.setViewportView(table);
		// Each check or uncheck recomputes nabavna and planska from the currently checked items
		// only.
		table.addCheckboxListener(new PzTableCheckboxListener() {
			public void valueChanged(int rowIndex, PzEntity entity,
					boolean newValue) {
				calculateSum((Vector<Artikalkalkulacija>) table
						.getCheckedEntities());
			}
		});

		// setRowSelectionInterval throws IllegalArgumentException for a row that does not exist,
		// so the first row is selected only when the table has rows.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
		
		// sumarni izracuni
		calculateSum((Vector<Artikalkalkulacija>) table.getCheckedEntities());
	}

	/**
	 * Initializes the GUI.
	 */
	protected void initGUI() {
		// Any exception while building components is only printed to standard error and
		// construction continues.
		try {
			mainPanel = new PzPanel();
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			// --------------------------------------------------------- Header
			// panel >>>
			header = new PzPanelHeader();
			header.setIcon(new ImageIcon(this.getClass().getClassLoader()
					.getResource(
							"rs/evvinor/proizvodnja/resource/img/document_prijemnica.png")));
			
			header.setTitle("Izrada storno prijemnice repromaterijala");
			mainPanel.add(header, BorderLayout.NORTH);

			// <<< --------------------------------------------------------- Header
			// panel

			pnlRight = new PzPanel();
			// pnlRight is a one-column grid of four rows: header fields, sums, item table and
			// reason text; only the last two rows have weight, so they take any extra height.
			GridBagLayout pnlTableLayout = new GridBagLayout();
			pnlTableLayout.columnWeights = new double[] { 0.1 };
			pnlTableLayout.columnWidths = new int[] { 7 };
			pnlTableLayout.rowWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
			pnlTableLayout.rowHeights = new int[] { 143, 58, 150, 100 };
			pnlRight.setLayout(pnlTableLayout);

			{
				pnlZaglavlje = new PzPanel();
				pnlRight.add(pnlZaglavlje, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				pnlZaglavlje.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createEtchedBorder(BevelBorder.LOWERED),
						"Zaglavlje", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
				// With a null layout the GridBagConstraints passed to add below are ignored; each
				// component's place comes only from its setBounds call.
				pnlZaglavlje.setLayout(null);
				pnlZaglavlje.setTransferFocusOnEnter(true);

				{
					jLabel1 = new JLabel();
					pnlZaglavlje.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
									0, 0, 0, 5), 0, 0));
					jLabel1.setText("Datum izrade");
					jLabel1.setBounds(18, 33, 109, 14);
				}
				{
					jLabel2 = new JLabel();
					pnlZaglavlje.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
									0, 0, 0, 5), 0, 0));
					jLabel2.setText("Šifra dobavljača");
					jLabel2.setBounds(18, 60, 109, 14);
				}
				{
					jLabel3 = new JLabel();
					pnlZaglavlje.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(
									0, 0, 0, 5), 0, 0));
					jLabel3.setText("Datum dokumenta");
					jLabel3.setBounds(249, 33, 118, 14);
				}
				{
					datIzrade = new PzDateField();
					pnlZaglavlje.add(datIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0,
							0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					datIzrade.setBounds(134, 27, 109, 25);
				}
				{
					datDokumenta = new PzDateField();
					pnlZaglavlje.add(datDokumenta, new GridBagConstraints(1, 2, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					datDokumenta.setBounds(367, 27, 109, 25);
				}
				{
					sfrKomitent = new PzNumericOnlyTextField();
					pnlZaglavlje.add(sfrKomitent, new GridBagConstraints(1, 1, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					// Linked to Komitent through PzDialogKomintenti, yet read-only and unfocusable
					// here, so its value comes from fillDokument or setEntity.
					sfrKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
					sfrKomitent.setBounds(134, 54, 109, 25);
					sfrKomitent.setEditable(false);
					sfrKomitent.setFocusable(false);
				}
				{
					jLabel7 = new JLabel();
					pnlZaglavlje.add(jLabel7, new GridBagConstraints(0, 4, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 5), 0, 0));
					jLabel7.setText("Trošak");
					jLabel7.setHorizontalAlignment(SwingConstants.LEFT);
					jLabel7.setBounds(18, 115, 83, 17);
				}
				{
					trosakBezPdv = new PzDoubleField();
					pnlZaglavlje.add(trosakBezPdv, new GridBagConstraints(1, 4, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					trosakBezPdv.setBounds(134, 110, 102, 24);
					// Enter recomputes only troskovi; nabavna, which also starts from this field,
					// is refreshed on the next calculateSum, such as a checkbox change or the one
					// arhiviraj runs first.
					trosakBezPdv.addKeyListener(new KeyAdapter() {
						@Override
						public void keyReleased(KeyEvent evt) {
							if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
								calculateTrosak((Vector<Trosak>) kalkulacija.getTrosaks());
							}
						}
					});

				}
				{
					brDokumenta = new PzTextField();
					pnlZaglavlje.add(brDokumenta, new GridBagConstraints(3, 1, 2, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					brDokumenta.setBounds(134, 82, 158, 25);
					brDokumenta.setPKField(Kalkulacija.class, null);
					brDokumenta.setEditable(false);
					brDokumenta.setFocusable(false);
				}
				{
					tipDokumenta = new JComboBox();
					pnlZaglavlje.add(tipDokumenta, new GridBagConstraints(3, 0, 2, 1,
							0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 0), 0, 0));
					tipDokumenta.setBounds(568, 24, 121, 25);
					// Disabled, so the subtype chosen by fillDokument cannot be changed from this
					// dialog.
					tipDokumenta.setEnabled(false);
					tipDokumenta.addItem(new PzChoice("Faktura",
							TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA));
					tipDokumenta.addItem(new PzChoice("Otpremnica", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA));
				}
				{
					jLabel11 = new JLabel();
					pnlZaglavlje.add(jLabel11, new GridBagConstraints(2, 0, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
					jLabel11.setText("Tip dokumenta");
					jLabel11.setBounds(481, 31, 116, 14);
				}
				{
					jLabel12 = new JLabel();
					pnlZaglavlje.add(jLabel12, new GridBagConstraints(2, 1, 1, 1, 0.0,
							0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
							new Insets(0, 0, 0, 5), 0, 0));
					jLabel12.setText("Broj dokumenta");
					jLabel12.setBounds(18, 88, 109, 14);
				}
				{
					nazivDobavljaca = new JTextField();
					pnlZaglavlje.add(nazivDobavljaca);
					nazivDobavljaca.setBounds(249, 54, 317, 25);
					nazivDobavljaca.setEditable(false);
					nazivDobavljaca.setFocusable(false);
				}
				{
					compGroupPDV = new PzComponentGroup();

					jLabel4 = new JLabel();
					compGroupPDV.add(jLabel4);
					pnlZaglavlje.add(jLabel4);
					jLabel4.setText("Iznos PDV-a:");
					jLabel4.setBounds(491, 108, 111, 26);
					jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
					jLabel4.setForeground(new java.awt.Color(128, 0, 0));
				}
				{
					pdvIznos = new PzDoubleField();
					compGroupPDV.add(pdvIznos);
					pnlZaglavlje.add(pdvIznos);
					pdvIznos.setBounds(608, 108, 145, 26);
					pdvIznos.setEditable(false);
					pdvIznos.setFocusable(false);
					pdvIznos.setForeground(new java.awt.Color(0, 0, 128));
				}
				{
					jLabel5 = new JLabel();
					pnlZaglavlje.add(jLabel5);
					jLabel5.setText("Zaokruženje");
					jLabel5.setBounds(243, 116, 80, 14);
				}
				{
					zaokruzenje = new PzDoubleField();
					pnlZaglavlje.add(zaokruzenje, new GridBagConstraints(1, 4, 1, 1,
							0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					zaokruzenje.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					zaokruzenje.setBounds(329, 110, 102, 24);
					// Enter here also calls calculateTrosak, though troskovi does not include
					// zaokruzenje; zaokruzenje only enters iznos in arhiviraj.
					zaokruzenje.addKeyListener(new KeyAdapter() {
						@Override
						public void keyReleased(KeyEvent evt) {
							if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
								calculateTrosak((Vector<Trosak>) kalkulacija.getTrosaks());
							}
						}
					});
				}
			}
			{
				// Holds the three read-only totals: nabavna and planska written by calculateSum,
				// troskovi by calculateTrosak.
				pnlSumarneVrednosti = new JPanel();
				FlowLayout pnlSumarneVrednostiLayout = new FlowLayout();
				pnlSumarneVrednostiLayout.setHgap(5);
				pnlSumarneVrednosti.setLayout(pnlSumarneVrednostiLayout);
				pnlRight.add(pnlSumarneVrednosti, new GridBagConstraints(0, 1, 1, 1,
						0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				pnlSumarneVrednosti.setBorder(BorderFactory.createTitledBorder(
						BorderFactory.createEtchedBorder(BevelBorder.LOWERED),
						"Sumarne vrednosti", TitledBorder.LEADING,
						TitledBorder.DEFAULT_POSITION));
				{
					labelNabavna = new JLabel();
					pnlSumarneVrednosti.add(labelNabavna);
					labelNabavna.setText("Nabavna:");
					labelNabavna.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
					labelNabavna.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				{
					nabavna = new PzDoubleField();
					pnlSumarneVrednosti.add(nabavna);
					nabavna.setEditable(false);
					nabavna.setPreferredSize(new java.awt.Dimension(150, 25));
					nabavna.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
					nabavna.setForeground(new java.awt.Color(0, 0, 255));
					nabavna.setSize(150, 25);
					nabavna.setFocusable(false);
				}
				{
					labelPlanska = new JLabel();
					pnlSumarneVrednosti.add(labelPlanska);
					labelPlanska.setText("Planska:");
					labelPlanska.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
					labelPlanska.setPreferredSize(new java.awt.Dimension(90, 14));
					labelPlanska.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				{
					planska = new PzDoubleField();
					pnlSumarneVrednosti.add(planska);
					planska.setEditable(false);
					planska.setEnabled(true);
					planska.setPreferredSize(new java.awt.Dimension(150, 25));
					planska.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
					planska.setForeground(new java.awt.Color(0, 0, 255));
					planska.setSize(150, 25);
					planska.setFocusable(false);
				}
				{
					labelTroskovi = new JLabel();
					pnlSumarneVrednosti.add(labelTroskovi);
					labelTroskovi.setText("Troškovi:");
					labelTroskovi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
					labelTroskovi.setPreferredSize(new java.awt.Dimension(90, 14));
					labelTroskovi.setHorizontalAlignment(SwingConstants.RIGHT);
				}
				{
					troskovi = new PzDoubleField();
					pnlSumarneVrednosti.add(troskovi);
					troskovi.setEditable(false);
					troskovi.setEnabled(true);
					troskovi.setPreferredSize(new java.awt.Dimension(150, 25));
					troskovi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
					troskovi.setForeground(new java.awt.Color(0, 0, 255));
					troskovi.setSize(150, 25);
					troskovi.setFocusable(false);
				}
			}

			{
				pnlTable = new JPanel();
				GridBagLayout pnlTableLayout1 = new GridBagLayout();
				pnlRight.add(pnlTable, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
								0, 0, 0), 0, 0));
				// The scroll pane row has weight and grows; the button row below it keeps its
				// fixed height.
				pnlTableLayout1.rowWeights = new double[] { 0.1, 0 };
				pnlTableLayout1.rowHeights = new int[] { 233, 82 };
				pnlTableLayout1.columnWeights = new double[] { 0.1 };
				pnlTableLayout1.columnWidths = new int[] { 7 };
				pnlTable.setLayout(pnlTableLayout1);
				pnlTable.setBackground(new java.awt.Color(192, 192, 192));
				pnlTable.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));

				scpArtikli = new JScrollPane();
				pnlTable.add(scpArtikli, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
								5, 0, 5), 0, 0));

				jPanel1 = new JPanel();
				FlowLayout jPanel1Layout = new FlowLayout();
				jPanel1Layout.setAlignment(FlowLayout.LEFT);
				jPanel1Layout.setHgap(5);
				jPanel1.setLayout(jPanel1Layout);
				pnlTable.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
						new Insets(0, 0, 0, 0), 0, 0));
				jPanel1.setOpaque(false);
				{
					icnIzmena = new PzToolBarIcon();
					jPanel1.add(icnIzmena);
					icnIzmena.setText("Ažuriranje|količine (F3)");
					icnIzmena.setIcon(new ImageIcon(this.getClass().getClassLoader()
							.getResource(
									"rs/evvinor/proizvodnja/resource/img/product_edit_small.png")));

					// actionPerformed dispatches on this command; "Kolicina" puts the table in the
					// session and opens the Kolicina dialog.
					icnIzmena.setActionCommand("Kolicina");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("f3");
					icnIzmena.setPreferredSize(new java.awt.Dimension(70, 70));
				}

			}
			{
				{
					// Text typed here becomes the document's poruka when it is archived.
					razlog = new PzTextAreaPanel();
					razlog.setAreaFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					razlog.setBorder(BorderFactory.createTitledBorder("Razlog storniranja"));
					razlog.setPreferredSize(new java.awt.Dimension(900, 150));
					pnlRight.add(razlog, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
									5, 5, 5), 0, 0));
				}
			}
			{
				scpIcons = new JScrollPane();
				splitPane = new JSplitPane();
				// Replaces the split pane's default F8 binding, which in the basic look and feel
				// starts divider resizing, with the "ENTER" action key while focus is anywhere
				// inside the split pane.
				splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false), "ENTER");

				splitPane.add(pnlRight, JSplitPane.RIGHT);
				splitPane.add(scpIcons, JSplitPane.LEFT);
				scpIcons.getVerticalScrollBar().setFocusable(false);
				{
					pnlIcons1 = new JPanel();
					scpIcons.setViewportView(pnlIcons1);
					pnlIcons1.setPreferredSize(new java.awt.Dimension(40, 400));
					{
						icnAzurPdv = new PzToolBarIcon();
						pnlIcons1.add(icnAzurPdv);
						icnAzurPdv.setText("Ažuriranje|PDV-a|(F8)");
						// Command "PzDialogPDV" opens PzDialogPDV with the table, the copy and a
						// storno flag of true in the session.
						icnAzurPdv.setActionCommand("PzDialogPDV");
						icnAzurPdv.addActionListener(this);
						icnAzurPdv.setShortcut("f8");
						icnAzurPdv.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource("rs/evvinor/proizvodnja/resource/img/pdv_edit.png")));
						icnAzurPdv.setPreferredSize(new java.awt.Dimension(60, 100));
					}
					{
						icnAzurTroskova = new PzToolBarIcon();
						pnlIcons1.add(icnAzurTroskova);
						icnAzurTroskova.setText("Ažuriranje|troškova|(F5)");
						icnAzurTroskova.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource(
										"rs/evvinor/proizvodnja/resource/img/money_envelope.png")));
						icnAzurTroskova.setActionCommand("PzDialogTroskovi");
						icnAzurTroskova.addActionListener(this);
						icnAzurTroskova.setShortcut("F5");
						icnAzurTroskova.setPreferredSize(new java.awt.Dimension(60, 100));
					}

					{
						icnProbnoListanje = new PzToolBarIcon();
						pnlIcons1.add(icnProbnoListanje);
						icnProbnoListanje.setText("Probno|listanje|(F7)");
						icnProbnoListanje.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource(
										"rs/evvinor/proizvodnja/resource/img/documents.png")));

						icnProbnoListanje.setActionCommand("listanje");
						icnProbnoListanje.addActionListener(this);
						icnProbnoListanje.setShortcut("f7");
						icnProbnoListanje.setPreferredSize(new java.awt.Dimension(60, 100));
					}
					{
						icnArhiva = new PzToolBarIcon();
						pnlIcons1.add(icnArhiva);
						icnArhiva.setText("Arhiva|i štampa|(CTRL+W)");
						icnArhiva.setIcon(new ImageIcon(this.getClass().getClassLoader()
								.getResource(
										"rs/evvinor/proizvodnja/resource/img/printer_preferences.png")));

						icnArhiva.addActionListener(this);
						icnArhiva.setActionCommand("arhiva");
						icnArhiva.setShortcut("ctrl+w");
						icnArhiva.setPreferredSize(new java.awt.Dimension(60, 100));
					}

				}
				{
					mainPanel.add(splitPane, BorderLayout.CENTER);
					// The divider sits at 70 pixels for the icon column and is disabled so it
					// cannot be dragged.
					splitPane.setDividerLocation(70);
					splitPane.setEnabled(false);
				}

			}

			{

				// Groups are filled from the panels' current children, so they hold only
				// components added before this point: for pnlTable, the scroll pane and the button
				// row.
				compGroupZaglavlje = new PzComponentGroup();
				compGroupZaglavlje.add(pnlZaglavlje.getComponents());

				compGroupTable = new PzComponentGroup();
				compGroupTable.add(pnlTable.getComponents());

				pnlIcons1.setOpaque(false);
				pnlRight.setOpaque(false);
				pnlSumarneVrednosti.setOpaque(false);
				pnlTable.setOpaque(false);
				pnlZaglavlje.setOpaque(false);
				header.setOpaque(false);
				jPanel1.setOpaque(false);
				splitPane.setOpaque(false);
			}

			// pack runs first and the fixed 1024 by 768 size then replaces the packed size; the
			// same size is also the minimum.
			pack();
			this.setSize(1024, 768);
			this.setMinimumSize(new java.awt.Dimension(1024, 768));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an instance made through the empty constructor below, which builds no components and
	 * paints no gradient, so all its fields stay null.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogStornoPrijemnice(Boolean.FALSE);
	}

	public PzDialogStornoPrijemnice(Boolean initGUI) {

	}

	/**
	 * The source must be an AbstractButton; any failure, including a failed cast, goes to
	 * PzMysqlExceptionHandler. "listanje", "arhiva" and "PzDialogPDV" are matched
	 * case-sensitively, the other two ignoring case.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((AbstractButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("listanje")) {
				// Preview first replaces the copy's item list with the checked items, so unchecked
				// items are gone from the document from then on; with none checked the list is
				// empty and listanje only shows a message.
				kalkulacija.setArtikalkalkulacijas(table.getCheckedEntities());
				listanje(nabavna.getBigDecimal());

			} else if (actionCommand.equals("arhiva")) {
				arhiviraj();
			} else if (actionCommand.equals("PzDialogPDV")) {
				getSession().putParameter("table", table);
				getSession().putParameter("kalkulacija", kalkulacija);
				getSession().putParameter("storno", true);
				this.showDialog(PzDialogPDV.class);

				// After showDialog returns, the sums are rebuilt from the checked items; pdvIznos
				// itself is not recalculated here.
				if (table.getCheckedEntities() != null) {
					calculateSum((Vector<Artikalkalkulacija>) table
							.getCheckedEntities());
				}

			} else if (actionCommand.equalsIgnoreCase("PzDialogTroskovi")) {
				getSession().putParameter("kalkulacija", kalkulacija);
				showDialog(PzDialogTroskovi.class);

				// troskovi is rebuilt from the copy's cost list after PzDialogTroskovi returns.
				calculateTrosak((Vector<Trosak>) kalkulacija.getTrosaks());
			} else if (actionCommand.equalsIgnoreCase("Kolicina")) {
				getSession().putParameter("table", table);
				showDialog(Kolicina.class);
			}

		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	@Override
	protected void onInsert() {

	}

	@Override
	protected void onUpdate() {

	}

	/**
	 * Only a Komitent is handled: its code goes into the given component, which must be a
	 * PzFieldImpl, and its name into nazivDobavljaca; other entity types are ignored.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity instanceof Komitent) {
			((PzFieldImpl) component).setVal(((Komitent) entity).getSfrKomitent());
			nazivDobavljaca.setText(((Komitent) entity).getNaziv());
		}
	}

	@Override
	protected void setHeaderOnInsert() {

	}

	@Override
	protected void setHeaderOnUpdate() {

	}

	@SuppressWarnings("unchecked")
	public void calculateSum(Vector<Artikalkalkulacija> art) {
		BigDecimal nabSum = trosakBezPdv.getBigDecimal().add(pdvIznos.getBigDecimal());

		BigDecimal prodSum = new BigDecimal(0);

		if (art != null) {
			for (Artikalkalkulacija a : art) {
				BigDecimal fakturnaCena = BDConverter.getFakturnaCena(a.getFakturnaCena());
				BigDecimal kolicina = BDConverter.getKolicina(a.getKolicina());
				BigDecimal fakturnaVrednost = fakturnaCena.multiply(kolicina);

				BigDecimal procRabata = BDConverter.getProcRabata100(a.getProcRabata());
				BigDecimal vredRabata = BDConverter.getIznos(fakturnaVrednost.multiply(procRabata));

				BigDecimal nabVred = BDConverter.getIznos(fakturnaVrednost
						.subtract(vredRabata));

				nabSum = nabSum.add(nabVred);

				// The sales value is computed in double and only then converted, unlike the
				// purchase value, which stays in BigDecimal throughout.
				prodSum = prodSum.add(BDConverter.getIznos(a.getKolicina()
						* a.getProdCena().doubleValue()));
			}
		}

		nabavna.setVal(nabSum);
		planska.setVal(prodSum);
	}

	@SuppressWarnings("unchecked")
	public void calculateTrosak(Vector<Trosak> vector) {
		BigDecimal trSum = trosakBezPdv.getBigDecimal();

		if (vector != null) {
			for (Trosak t : vector) {
				trSum = trSum.add(t.getOsnovica().add(
						t.getBezPrava().add(t.getOslobodjeno())));
			}
		}
		troskovi.setVal(trSum);
	}

	public double getTrosak() {
		return troskovi.getVal();
	}

	public double getPDV() {
		return pdvIznos.getVal();
	}

	/**
	 * Sums iznos of every tax whose vrsta is "PDV" into pdvIznos, then refreshes nabavna and
	 * planska if the table already exists; each tax must have a non-null vrsta.
	 */
	public void calculatePDV() {
		BigDecimal pdvSum = new BigDecimal(0);

		if (kalkulacija.getTaksakalkulacijas() != null) {
			for (Taksakalkulacija pdv : kalkulacija.getTaksakalkulacijas()) {
				if (pdv.getVrsta().equals("PDV"))
					pdvSum = pdvSum.add(pdv.getIznos());
			}
		}

		pdvIznos.setVal(pdvSum);

		if (table != null && table.getCheckedEntities() != null) {
			calculateSum((Vector<Artikalkalkulacija>) table.getCheckedEntities());
		}
	}

	/**
	 * Exposes the group built from the item table panel's children in initGUI.
	 */
	public PzComponentGroup getTableGroup() {

		return compGroupTable;
	}

	public String getPdvChoice() {
		return PzSwingUtility.getSelectedValue(pdv);
	}

	/**
	 * Runs the whole storno archive on one EntityManager that the finally block closes on every
	 * path, including the early returns below.
	 */
	private void arhiviraj() {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		
		List<Trosak> trosaks = null;
		try {
			// nabavna holds the cost field, which may have changed since the last sum, so it is
			// summed anew from the fields and the checked items.
			calculateSum((Vector<Artikalkalkulacija>) table.getCheckedEntities());
			// Open amount = iznos - stornoIznos - ukupnoFakturisano; with 1000, 200 and 300 it is
			// 500, so a nabavna of 600 is refused and 500 passes. BigDecimal.compareTo returns -1
			// only when the open amount is smaller.
			if (kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos()).subtract(kalkulacija.getUkupnoFakturisano()).compareTo(nabavna.getBigDecimal()) == -1) {
				PzSwingUtility.showErrorMessage(this, "Ne možete stornirati iznos veći od preostalog!");
				return;
			}
			
			
			List<Artikalkalkulacija> checkedList = (List<Artikalkalkulacija>) table.getCheckedEntities();

			// No checked items is allowed only after the user answers yes; any other answer ends
			// the method.
			if (checkedList.size() == 0) {

				int izbor = PzSwingUtility
						.daNeDijalog(
								this,
								"Niste obeležili ni jedan artikal za storniranje.\n"
										+ "Da li ste sigurni da želite da stornirate dokument bez artikala?",
								"Storniranje", null, true);

				if (izbor != JOptionPane.YES_OPTION)
					return;
			}

			// From here the copy holds only the checked items, so the stock check, price
			// recalculation and archiving see no others.
			kalkulacija.setArtikalkalkulacijas(checkedList);

			// A refusal in the stock check ends the method before any field is copied onto the
			// document.
			if (!ispitajKolicine()) {
				PzSwingUtility.showErrorMessage(this, "Operacija storniranja dokumenta je obustavljena.");
				return;
			}


			kalkulacija.getKalkulacijazapisniks1();
			kalkulacija.getKalkulacijazapisniks2();

			// datumi
			kalkulacija.setDatum(datDokumenta.getVal());
			kalkulacija.setDatFakture(datIzrade.getVal());
			kalkulacija.setTrosakBezPdv(trosakBezPdv.getBigDecimal());
			kalkulacija.setZaokruzenje(zaokruzenje.getBigDecimal());

			// iznos is replaced only after the open-amount check above has used the old value;
			// with nabavna 270 and zaokruzenje 0.5 it becomes 270.5.
			kalkulacija.setIznos(nabavna.getBigDecimal().add(zaokruzenje.getBigDecimal()));
			kalkulacija.setProdVrednost(planska.getBigDecimal());
			kalkulacija.setPoruka(razlog.getVal());

			// obrada troškova - sumiranje po tipu & arhiviranje
			sumirajTroskove(kalkulacija, em);

			// Runs after the cost totals are stored on the copy, then sets each checked item's
			// nabCena and zavTroskovi; the difference and purchase value below are computed from
			// those item values.
			preraspodeliTroskove(nabavna.getBigDecimal(), em);

			kalkulacija.setRazlUCeni(PzProizvodnjaUtil
					.getRazlikaUCeni(kalkulacija));

			kalkulacija.setNabavnaVrednost(PzProizvodnjaUtil
					.getNabavnaVrednost(kalkulacija));

			kalkulacija.setKalkulacijazapisniks1(new Vector<>());
			kalkulacija.adjust();

			// The cost list is detached so the document is archived with an empty list; the costs
			// are archived one by one after the flush and the list is restored after commit or in
			// the catch block.
			trosaks = kalkulacija.getTrosaks();
			kalkulacija.setTrosaks(new Vector());

			
			// Everything up to here changed only in-memory objects and merged costs; the writes
			// below share this one transaction.
			em.getTransaction().begin();

			PzDokumentManager
			.getInstance()
			.arhivirajStorno(
					kalkulacija,
					PzEntityManager.KOLICINE_UMANJENJE,
					PzEntityManager.KOLICINA_UKUPNA,
					true,null,em);
			
			// Pushes the document's changes to the database inside the open transaction before the
			// costs are archived.
			em.flush();
			
			// Each cost is archived with KOLICINE_NEPROMENJENE and a false flag, unlike the
			// document, which uses KOLICINE_UMANJENJE and true.
			for (Trosak t: trosaks) {
	
				PzDokumentManager
				.getInstance()
				.arhivirajStorno(
						t,
						PzEntityManager.KOLICINE_NEPROMENJENE,
						PzEntityManager.KOLICINA_UKUPNA,
						false,null,em);

				}
			
			em.getTransaction().commit();
			
			// The costs are put back on the copy so the report sees them; the report and dispose
			// run only after a successful commit.
			kalkulacija.setTrosaks(trosaks);
			PzReportManager.createAndShowReport(this, kalkulacija);
			dispose();

		} 
		catch (Exception e) {
			// A failure before the costs were detached leaves trosaks null, so nothing needs to be
			// restored; otherwise the copy gets its costs back.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			if (trosaks != null) {
				kalkulacija.setTrosaks(trosaks);
			}
			PzMysqlExceptionHandler.handle(this, e);
		}
		finally {
			em.close();
		}

	}
	
	/**
	 * Returns false only when short items are found and the user does not answer yes; the
	 * EntityManager is closed on each exit, and a RuntimeException is passed on to the caller
	 * after closing.
	 */
	private boolean ispitajKolicine () {
		EntityManager em = PzEntityManagerFactory.getInstance().createEm();
		List<String> nemaDovoljno = new Vector<String>();
		
		try {
			for (Artikalkalkulacija artikal : kalkulacija.getArtikalkalkulacijas()) {
				// Stock is looked up by the item's product code and the copy's branch and unit
				// codes.
				StanjePK spk = new StanjePK(artikal.getId().getSfrProizvod(),kalkulacija.getRadnajedinica().getId().getOznOgranak(),kalkulacija.getRadnajedinica().getId().getOznRj());
				
				// A Stanje row must exist for each item; without one, find returns null and the
				// next call throws, which the catch closes and rethrows.
				Stanje s = em.find(Stanje.class, spk);
				
				// An item is listed when its free quantity is below the storno quantity, e.g. 5
				// available against 8, and only when the unit's minusKolicine is "DOZVOLJEN"; for
				// any other value no warning is built.
				if (s.getRaspolozivaKolicina() < artikal.getKolicina() && kalkulacija.getRadnajedinica().getMinusKolicine().equals("DOZVOLJEN")) {
					nemaDovoljno.add(" [ "+artikal.getId().getSfrProizvod()+" ] "+artikal.getNaziv());
				}
			}
		} catch (RuntimeException e) {
			em.close();
			throw e;
		}
		
		
		// All short items go into one message so the user confirms them once.
		if (nemaDovoljno.size() > 0) {
			String poruka = "Sledeći artikli nemaju dovoljno raspoložive količine:\n";
			for (String str : nemaDovoljno) {
				poruka = poruka + str+"\n";
			}
			
			poruka = poruka + "Ukoliko stornirate prijemnicu, navedeni artikli će otići u minus sa količinom.\n"+
					"Da li ste sigurni da to želite?";
			
			 int izbor = PzSwingUtility
					.daNeDijalog(
							this,
							poruka,
							"Nedovoljna količina", null, true);
			
				if (izbor != JOptionPane.YES_OPTION) {
					em.close();
					return false;
				}	
		}
			
		em.close();
		
		return true;
	}
	
	
	/**
	 * Neither parameter is read; only the checked items' nabCena and zavTroskovi are recalculated
	 * from their own calculate methods.
	 */
	private void preraspodeliTroskove(BigDecimal iznos2, EntityManager em) {
		for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
			ak.setNabCena(ak.calculateNabCena().doubleValue());
			ak.setZavTroskovi(ak.calculateZavTrosak().doubleValue());
		}

	}

	/**
	 * Splits the costs into carina, interni and eksterni totals by podTip; a cost of another type
	 * adds to none but is still flagged. The cost list must not be null here.
	 */
	private void sumirajTroskove(Kalkulacija kalkulacija, EntityManager em) {
		BigDecimal interni = new BigDecimal(0);
		BigDecimal eksterni = new BigDecimal(0);
		BigDecimal carina = new BigDecimal(0);

		for (Trosak t : kalkulacija.getTrosaks()) {
			if (t.getPodTip().equals(Trosak.TIP_INTERNI)) {

				interni = interni.add(t.getOsnovica().add(
						t.getBezPrava().add(t.getOslobodjeno())));

			} else if (t.getPodTip().equals(Trosak.TIP_EKSTERNI)) {

				eksterni = eksterni.add(t.getOsnovica().add(
						t.getBezPrava().add(t.getOslobodjeno())));

			} else if (t.getPodTip().equals(Trosak.TIP_CARINA)) {

				carina = carina.add(t.getOsnovica().add(
						t.getBezPrava().add(t.getOslobodjeno())));
			}

			// The arhiviran flag is set on the in-memory cost even when em is null, so a preview
			// also marks the costs.
			t.setArhiviran((short) 1);
			
			if (em != null) {
				// merge runs before the transaction in arhiviraj begins; its changes join the same
				// EntityManager's persistence context.
				em.merge(t);
			}

		}

		kalkulacija.setTroskoviCarina(carina);
		kalkulacija.setTroskoviInterni(interni);
		kalkulacija.setTroskoviEksterni(eksterni);
	}

	/**
	 * Shows the report only when the copy has items; it copies planska, zaokruzenje and
	 * trosakBezPdv, recomputes the difference and cost totals, but leaves iznos and item prices
	 * unchanged.
	 */
	private void listanje(BigDecimal iznos) {
		if (kalkulacija.getArtikalkalkulacijas() != null
				&& kalkulacija.getArtikalkalkulacijas().size() != 0) {
			kalkulacija.setProdVrednost(planska.getBigDecimal());
			kalkulacija.setRazlUCeni(PzProizvodnjaUtil
					.getRazlikaUCeni(kalkulacija));
			kalkulacija.setZaokruzenje(zaokruzenje.getBigDecimal());

			kalkulacija.setTrosakBezPdv(trosakBezPdv.getBigDecimal());

			sumirajTroskove(kalkulacija, null);

			PzReportManager.createAndShowReport(this, kalkulacija);
			return;
		}

		PzSwingUtility.showInformationMessage(this,
				"Prijemnica ne sadrži stavke.");
	}

}

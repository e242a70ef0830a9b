/*
 * Shows archived consignment documents of one type for one chosen work unit. It lets the user
 * filter them by document mark or by date range, sums their amounts into footer fields, and
 * previews or prints them. The String constructor maps its parameter to a document type, builds
 * the widgets in initGUI and then adjusts the footer in postInit. shouldBeShown must run before
 * any search, because it picks the work unit that every query binds. All clicks arrive in
 * actionPerformed, which records the search mode, runs a JPQL query on Konsignacija, loads the
 * table and calls popuniPodatke to refresh the totals.
 */
package rs.evvinor.konsignacije.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Konsignacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzTableModelDokument;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogKonsignacijeIzArhive extends PzDialog {
	private PzPanel pzPanelN;
	private JScrollPane jScrollPane;
	private JLabel jLabel3;
	private PzDoubleField ukupanIznos;
	private PzDoubleField ukupanPDV;
	private PzDoubleField ukupanIznosSaPDV;
	private JLabel jLabel7;
	private JLabel jLabel8;
	private JLabel jLabel9;
	private JLabel jLabel10;
	private PzPanel pnlSouth;
	private JPanel mainPanel;
	private PzToolBarIcon icnStampa;
	private PzToolBarIcon icnArhiva;
	private PzToolBarIcon icnUpit;
	private PzToolBarIcon icnTraziDokument;
	private PzToolBarIcon icnTraziDatum;
	private PzToolBarIcon pzPrikaziSve;
	private PzDateField krajnjiDatum;
	private PzDateField pocetniDatum;
	private JSeparator jSeparator1;
	private JSeparator jSeparator2;
	private PzNumericOnlyTextField brojDokumenata;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzTable table;
	private PzPanel pzPanelC;
	private JToolBar jToolBar;
	private PzTextField brDokumenta;
	/**
	 * Work unit chosen in shouldBeShown; every query binds it as :rj, and the print report
	 * receives it as a header entity next to the firm.
	 */
	private Radnajedinica rj;
	/**
	 * Groups the three search inputs so initGUI can disable them all and actionPerformed can
	 * enable only the ones the chosen search mode needs.
	 */
	private PzComponentGroup fieldGroup;
	/**
	 * Search mode set by the toolbar icons, either "po_dokumentu" or "po_datumu"; the Traži button
	 * reads it to decide which query to build.
	 */
	private String pretraga;
	/**
	 * Report kind, "slika" or "stampa", set just before showReport is called and read there to
	 * choose the branch.
	 */
	private String izvestaj;
	private PzButton bntTrazi;
	/**
	 * Value bound as :tipdok in every query; it also selects the footer layout, the report title
	 * and the compiled report file.
	 */
	private String tipDokumenta;
	/**
	 * Raw constructor parameter, kept because shouldBeShown uses it to choose the work-unit
	 * filter.
	 */
	private String parametar;
	


	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPovratnicaMaloprodajaPregled inst = new PzDialogPovratnicaMaloprodajaPregled(
						frame);
				inst.setVisible(true);
			}
		});
	}

	
	public PzDialogKonsignacijeIzArhive(JFrame frame){
		super(frame);
		initGUI();
	}
	
	/**
	 * Maps each of four parameter values to a document type; for example "povratnicaM" gives
	 * KONSIGNACIJA_POVRATNICA_M. initGUI has to run before postInit, because postInit changes
	 * labels and fields that initGUI creates.
	 */
	public PzDialogKonsignacijeIzArhive(JFrame frame, String parameter) {
		super(frame);
		System.out.println("Ulazi u moj dijalog");
		parametar=parameter;
		if(parameter.equals("prijemnicaV"))
			tipDokumenta="KONSIGNACIJA_PRIJEM_V";
		else if(parameter.equals("prijemnicaM"))
			tipDokumenta="KONSIGNACIJA_PRIJEM_M";
		else if(parameter.equals("povratnicaV"))
			tipDokumenta="KONSIGNACIJA_POVRATNICA_V";
		else if(parameter.equals("povratnicaM"))
			tipDokumenta="KONSIGNACIJA_POVRATNICA_M";
		
		initGUI();
		postInit();
	}
	public PzDialogKonsignacijeIzArhive(PzDialog dialog){
		super(dialog);
		initGUI();
	}
	/**
	 * For the two _V types, hides the footer rows 0 and 3 and relabels rows 1 and 2. After this,
	 * ukupanPDV is shown as the total amount and ukupanIznosSaPDV as the document count, which is
	 * exactly what popuniPodatke writes into them for these types.
	 */
	public void postInit(){
		if(tipDokumenta.equals("KONSIGNACIJA_PRIJEM_V") || tipDokumenta.equals("KONSIGNACIJA_POVRATNICA_V")){
			jLabel3.setVisible(false);
			jLabel9.setText("Ukupan iznos");
			jLabel10.setText("Broj dokumenata");
			jLabel7.setVisible(false);
			ukupanIznos.setVisible(false);
			brojDokumenata.setVisible(false);
		}
	}

	/**
	 * Builds a four-row grid in mainPanel: the toolbar in row 0, the search panel in row 1, the
	 * table in row 2 and the totals in row 3. Row weight 20.0 gives the table row most of the
	 * extra height. An exception is only printed, so the dialog may be left partly built.
	 */
	private void initGUI() {
		try {
			this.setPreferredSize(new java.awt.Dimension(1024, 786));
			this.setTitle("PREGLED POVRATNICA IZ KONSIGNACIJE");
			{
				BorderLayout thisLayout = new BorderLayout();
				getContentPane().setLayout(thisLayout);
				{
					mainPanel = new JPanel();
					
					GridBagLayout mainPanelLayout = new GridBagLayout();
					mainPanelLayout.columnWidths = new int[] { 7 };
					mainPanelLayout.rowHeights = new int[] { 7, 7, 7, 7 };
					mainPanelLayout.columnWeights = new double[] { 0.1 };
					mainPanelLayout.rowWeights = new double[] { 0.5, 0.5, 20.0,
							2.0 };
					getContentPane().add(mainPanel, BorderLayout.CENTER);
					mainPanel.setLayout(mainPanelLayout);
					{
						pzPanelN = new PzPanel();
						mainPanel.add(pzPanelN, new GridBagConstraints(0, 1, 1,
								1, 0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.HORIZONTAL, new Insets(0, 0,
										0, 0), 0, 0));
						GridBagLayout pzPanelNLayout = new GridBagLayout();
						pzPanelNLayout.rowWeights = new double[] { 14.0, 0.0,
								0.0, 0.0, 0.0, 14.0 };
						pzPanelNLayout.rowHeights = new int[] { 7, 23, 23, 7,
								23, 7 };
						pzPanelNLayout.columnWeights = new double[] { 0.0, 0.0,
								0.0, 0.0, 0.0, 0.0, 0.1 };
						// Seven columns with fixed widths; only the last one, weight 0.1, takes
						// spare horizontal space, which keeps the labels and fields packed to the
						// left.
						pzPanelNLayout.columnWidths = new int[] { 150, 99, 24,
								33, 123, 99, 324 };
						pzPanelN.setLayout(pzPanelNLayout);
						pzPanelN.setBounds(0, 777, 1008, 22);
						{
							jLabel1 = new JLabel();
							pzPanelN.add(jLabel1, new GridBagConstraints(0, 2,
									1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							jLabel1.setText("Pocetni datum:");
						}
						{
							jLabel2 = new JLabel();
							pzPanelN.add(jLabel2, new GridBagConstraints(4, 2,
									1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							jLabel2.setText("Krajnji datum:");
						}
						{
							jLabel8 = new JLabel();
							pzPanelN.add(jLabel8, new GridBagConstraints(0, 1,
									1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							jLabel8.setText("Dokument:");
						}
						{
							// The group is created before the fields it holds, and each field is
							// added to it as it is built, so the disableAll at the end covers all
							// three.
							fieldGroup = new PzComponentGroup();
							brDokumenta = new PzTextField();
							fieldGroup.add(brDokumenta);
							pzPanelN.add(brDokumenta, new GridBagConstraints(1,
									1, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 0), 0, 0));
							// Document marks longer than 15 characters cannot be typed, which also
							// caps the prefix used in the LIKE search.
							brDokumenta.setMaxLength(15);
							brDokumenta
									.setPreferredSize(new java.awt.Dimension(47,
											21));
						}
						{
							pocetniDatum = new PzDateField();
							fieldGroup.add(pocetniDatum);
							pzPanelN.add(pocetniDatum, new GridBagConstraints(
									1, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 0), 0, 0));
						}
						{
							krajnjiDatum = new PzDateField();
							fieldGroup.add(krajnjiDatum);
							pzPanelN.add(krajnjiDatum, new GridBagConstraints(
									5, 2, 1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 0), 0, 0));
						}

						{
							bntTrazi = new PzButton();
							pzPanelN.add(bntTrazi, new GridBagConstraints(1, 4,
									2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0,
											0, 0, 0), 0, 0));
							bntTrazi.setText("Traži");
							bntTrazi.setBounds(90, 6, 126, 33);
							bntTrazi.setIcon(new ImageIcon(getClass()
									.getClassLoader()
									.getResource(
											"rs/evvinor/konsignacije/resource/img/"
													+ "find.png")));
							// The click arrives in actionPerformed as "trazi", which runs the
							// query for whatever mode an earlier toolbar click stored in pretraga.
							bntTrazi.addActionListener(this);
							bntTrazi.setActionCommand("trazi");						
						}
					}
					{
						jToolBar = new JToolBar();
						mainPanel.add(jToolBar,
								new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL,
										new Insets(0, 0, 0, 0), 0, 0));
						FlowLayout jToolBarLayout = new FlowLayout();
						jToolBar.setLayout(jToolBarLayout);
						jToolBarLayout.setAlignment(FlowLayout.LEFT);
						jToolBar.setBounds(0, -51, 1008, 13);
						{
							pzPrikaziSve = new PzToolBarIcon();
							jToolBar.add(pzPrikaziSve);
							pzPrikaziSve
									.setText("Prikaži sve|(F5)");
							pzPrikaziSve
									.setIcon(new ImageIcon(
											getClass()
													.getClassLoader()
													.getResource(
															"rs/evvinor/konsignacije/resource/img/"
																	+ "find_pib.png")));
							// Loads every archived document of this type for the unit, with no
							// filter, and ignores the search inputs.
							pzPrikaziSve.setActionCommand("prikazi_sve");
							pzPrikaziSve.addActionListener(this);
							pzPrikaziSve.setShortcut("f5");
							pzPrikaziSve
									.setPreferredSize(new java.awt.Dimension(
											77, 80));
						}
						{
							jSeparator1 = new JSeparator();
							jToolBar.add(jSeparator1);
							jSeparator1.setOrientation(SwingConstants.VERTICAL);
							jSeparator1
									.setPreferredSize(new java.awt.Dimension(8,
											75));
						}
						{
							icnTraziDokument = new PzToolBarIcon();
							jToolBar.add(icnTraziDokument);
							icnTraziDokument
									.setText("Traži po|dokumentu (F8)");
							icnTraziDokument
									.setIcon(new ImageIcon(
											getClass()
													.getClassLoader()
													.getResource(
															"rs/evvinor/konsignacije/resource/img/"
																	+ "find_text.png")));
							// Only switches the mode and enables the document field; no query runs
							// until Traži is pressed.
							icnTraziDokument.setActionCommand("trazidokument");
							icnTraziDokument.addActionListener(this);
							icnTraziDokument.setShortcut("f8");

						}
						{
							icnTraziDatum = new PzToolBarIcon();
							jToolBar.add(icnTraziDatum);
							icnTraziDatum.setText("Traži po|datumu (F9)");
							icnTraziDatum
									.setIcon(new ImageIcon(
											getClass()
													.getClassLoader()
													.getResource(
															"rs/evvinor/konsignacije/resource/img/"
																	+ "find_pib.png")));
							// Like the document search, this only prepares the mode and the date
							// fields; the query runs on Traži.
							icnTraziDatum.setActionCommand("trazidatum");
							icnTraziDatum.addActionListener(this);
							icnTraziDatum.setShortcut("f9");
							icnTraziDatum
									.setPreferredSize(new java.awt.Dimension(
											76, 80));
						}
						{
							jSeparator2 = new JSeparator();
							jToolBar.add(jSeparator2);
							jSeparator2.setOrientation(SwingConstants.VERTICAL);
							jSeparator2
									.setPreferredSize(new java.awt.Dimension(8,
											75));
						}
						{
							icnArhiva = new PzToolBarIcon();
							jToolBar.add(icnArhiva);
							icnArhiva.setText("Slika iz|arhive (F2)");
							icnArhiva.setIcon(new ImageIcon(getClass()
									.getClassLoader()
									.getResource(
											"rs/evvinor/konsignacije/resource/img/"
													+ "address_book.png")));
							icnArhiva.setPreferredSize(new java.awt.Dimension(
									79, 90));
							// "slika" previews the currently selected document through showReport.
							icnArhiva.setActionCommand("slika");
							icnArhiva.addActionListener(this);
							icnArhiva.setShortcut("F2");
						}
						{
							icnUpit = new PzToolBarIcon();
							jToolBar.add(icnUpit);
							icnUpit.setText("Upit u NZK|(F5)");
							icnUpit.setPreferredSize(new java.awt.Dimension(82,
									90));
							icnUpit.setIcon(new ImageIcon(getClass()
									.getClassLoader()
									.getResource(
											"rs/evvinor/konsignacije/resource/img/"
													+ "nzk.png")));
							icnUpit.setShortcut("f5");
							// "nzk" passes the selected document to a service found by name; it
							// does nothing when the table is empty.
							icnUpit.setActionCommand("nzk");
							icnUpit.addActionListener(this);
						}

						{
							icnStampa = new PzToolBarIcon();
							jToolBar.add(icnStampa);
							icnStampa.setText("Priprema za|stampu (Alt+S)");
							icnStampa.setIcon(new ImageIcon(getClass()
									.getClassLoader()
									.getResource(
											"rs/evvinor/konsignacije/resource/img/"
													+ "printer_preferences.png")));
							icnStampa.setPreferredSize(new java.awt.Dimension(
									100, 90));
							// "stampa" prints every row currently in the table, not just the
							// selection.
							icnStampa.setActionCommand("stampa");
							icnStampa.addActionListener(this);
							icnStampa.setShortcut("alt+s");

						}

					}
					{
						pzPanelC = new PzPanel();
						GridBagLayout pzPanelCLayout = new GridBagLayout();
						mainPanel.add(pzPanelC,
								new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL,
										new Insets(0, 0, 0, 0), 0, 0));
						pzPanelC.setLayout(pzPanelCLayout);
						pzPanelC.setBounds(1030, 0, 8, 604);
						pzPanelCLayout.rowWeights = new double[] { 0.1 };
						pzPanelCLayout.rowHeights = new int[] { 7 };
						pzPanelCLayout.columnWeights = new double[] { 0.1 };
						pzPanelCLayout.columnWidths = new int[] { 7 };
						{
							// The scroll pane spans a 4x4 cell block with 10-pixel side insets and
							// holds the table that all actions share.
							jScrollPane = new JScrollPane();
							pzPanelC.add(jScrollPane,
									new GridBagConstraints(0, 0, 4, 4, 0.0,
											0.0,
											GridBagConstraints.CENTER,
											GridBagConstraints.HORIZONTAL,
											new Insets(0, 10, 0, 10), 0, 0));
							{
								// actionPerformed fills this table, while popuniPodatke and
								// showReport read all of its rows or only the selected one.
								table = new PzTable();
								jScrollPane.setViewportView(table);

							}
						}
					}
					{
						pnlSouth = new PzPanel();
						GridBagLayout pnlSouthLayout = new GridBagLayout();
						mainPanel.add(pnlSouth,
								new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.HORIZONTAL,
										new Insets(0, 0, 0, 0), 0, 0));
						// Labels sit in column 0 and values in column 1. The rows hold, in order,
						// the amount without PDV, PDV, the amount with PDV and the document count.
						pnlSouthLayout.rowWeights = new double[] { 0.1, 0.1,
								0.1, 0.1 };
						pnlSouthLayout.rowHeights = new int[] { 7, 20, 20, 7 };
						pnlSouthLayout.columnWeights = new double[] { 1.0, 1.0,
								2.0 };
						pnlSouthLayout.columnWidths = new int[] { 7, 7, 7 };
						pnlSouth.setLayout(pnlSouthLayout);
						{
							jLabel3 = new JLabel();
							pnlSouth.add(jLabel3, new GridBagConstraints(0, 0,
									1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							jLabel3.setText("Iznos bez PDV-a");
						}
						{
							jLabel9 = new JLabel();
							pnlSouth.add(jLabel9, new GridBagConstraints(0, 1,
									1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							jLabel9.setText("Ukupan PDV");
						}
						{
							jLabel10 = new JLabel();
							pnlSouth.add(jLabel10, new GridBagConstraints(0, 2,
									1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							jLabel10.setText("Iznos sa PDV-om");
						}
						{
							jLabel7 = new JLabel();
							pnlSouth.add(jLabel7, new GridBagConstraints(0, 3,
									1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							jLabel7.setText("Broj dokumenata");
						}
						{
							ukupanIznos = new PzDoubleField();
							pnlSouth.add(ukupanIznos,
									new GridBagConstraints(1, 0, 1, 1, 0.0,
											0.0, GridBagConstraints.CENTER,
											GridBagConstraints.NONE,
											new Insets(0, 0, 0, 0), 0, 0));
							ukupanIznos.setPreferredSize(new java.awt.Dimension(
									100, 24));
							// The footer fields are read-only; only popuniPodatke writes them.
							ukupanIznos.setEditable(false);
						}
						{
							ukupanPDV = new PzDoubleField();
							pnlSouth.add(ukupanPDV, new GridBagConstraints(1, 1,
									1, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.NONE, new Insets(0, 0, 0,
											0), 0, 0));
							ukupanPDV.setPreferredSize(new java.awt.Dimension(100,
									24));
							ukupanPDV.setEditable(false);
						}
						{
							ukupanIznosSaPDV = new PzDoubleField();
							pnlSouth.add(ukupanIznosSaPDV,
									new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
											GridBagConstraints.CENTER,
											GridBagConstraints.NONE, new Insets(
													0, 0, 0, 0), 0, 0));
							ukupanIznosSaPDV.setPreferredSize(new java.awt.Dimension(
									100, 24));
							ukupanIznosSaPDV.setEditable(false);
						}
						{
							brojDokumenata = new PzNumericOnlyTextField();
							pnlSouth.add(brojDokumenata,
									new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
											GridBagConstraints.CENTER,
											GridBagConstraints.NONE, new Insets(
													0, 0, 0, 0), 0, 0));
							brojDokumenata.setPreferredSize(new java.awt.Dimension(
									100, 24));
							brojDokumenata.setEditable(false);
						}
					}
				}
			}
			// The inputs stay disabled until a search mode is picked, so nothing can be typed
			// before pretraga has a value.
			fieldGroup.disableAll();
			this.setSize(1024, 786);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the source's action command; the source is cast to PzButton, so every control
	 * registered with this listener has to be one. Commands that no branch matches go to
	 * showDialog along with the table and its selected entity.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object data1 = null;
		Object data2 = null;
		String actionCommand = ((PzButton) e.getSource())
				.getActionCommand();
		if (actionCommand.equalsIgnoreCase("trazidokument")) {
			
			fieldGroup.enable(brDokumenta);
			pretraga = "po_dokumentu";
			
		} else if (actionCommand.equalsIgnoreCase("trazidatum")) {
			
			Vector<Component> dates = new Vector<Component>();
			dates.add(pocetniDatum);
			dates.add(krajnjiDatum);
			fieldGroup.enable(dates);
			// The end date defaults to the current day as a java.sql.Date; the start date is left
			// for the user to enter.
			krajnjiDatum.setVal(new java.sql.Date(new java.util.Date().getTime()));
			pretraga = "po_datumu";
			
		} else if (actionCommand.equals("trazi")) {// filter dugme
			// If no search mode has been chosen, Traži returns without querying.
			if (pretraga == null)
				return;
			EntityManager em = PzEntityManager.getEm();
			Query q = null;
			if (pretraga.equals("po_dokumentu")) {
				q = em
						.createQuery("SELECT k FROM Konsignacija k where k.oznDokumenta like :oznDokumenta "
										+ "AND k.radnajedinica=:rj "
										+ " AND k.arhiviran=:arh "
										+ "AND k.tip=:tipdok ORDER BY k.datum");
				// Appending "%" makes this a prefix match, so the input "12" also finds "123" and
				// "12/A".
				q.setParameter("oznDokumenta",brDokumenta.getVal()+ "%");
				q.setParameter("rj", rj);
				// arhiviran is bound to 1, so only archived records are listed; the same condition
				// appears in every query here.
				q.setParameter("arh",1);
				q.setParameter("tipdok", tipDokumenta);
				
			} else if (pretraga.equals("po_datumu")) {
				q = em
						.createQuery("SELECT k FROM Konsignacija k "
										+ "where k.datum>=:datumOD AND k.datum<=:datumDO "
										+ "AND k.radnajedinica=:rj "
										+ " AND k.arhiviran=:arh AND k.tip=:tipdok ORDER BY k.datum");
				// Both date bounds are inclusive, since the query uses >= and <=.
				q.setParameter("datumOD",pocetniDatum.getVal());
				q.setParameter("datumDO",krajnjiDatum.getVal());
				q.setParameter("rj", rj);
				q.setParameter("arh", 1);
				q.setParameter("tipdok", tipDokumenta);
				
			}

			// The result is cast to Vector and loaded into the table before the entity manager is
			// closed.
			Vector<PzEntity> data = (Vector<PzEntity>) q.getResultList();
			System.out.println(data.size());
			table.setData(data, Konsignacija.class);
			em.close();
			table.getTableHeader().setFocusable(false);
			table.requestFocusInWindow();
			// Totals are recomputed from the table contents, so they must follow setData.
			popuniPodatke();
			
		} else if (actionCommand.equals("prikazi_sve")) {
			EntityManager em = PzEntityManager.getEm();
			Query q = em
					.createQuery("SELECT k from Konsignacija k "
									+ "WHERE k.arhiviran=:arh AND k.radnajedinica=:rj AND k.tip=:tipdok ORDER BY k.datum");

			q.setParameter("rj", rj);
			q.setParameter("arh", 1);
			q.setParameter("tipdok", tipDokumenta);

			table.setData((Vector<PzEntity>) q.getResultList(), Konsignacija.class);
			em.close();
			table.requestFocusInWindow();
			System.out.println(tipDokumenta);
			// Selecting the first row means actions that use the selected entity, such as slika or
			// nzk, have a row to work on right away.
			if (table.getRowCount() > 0) {
				table.setRowSelectionInterval(0, 0);
				
			}
			popuniPodatke();

		} else if (actionCommand.equals("slika")) {
			izvestaj = "slika";
			showReport();
			
		} else if (actionCommand.equals("nzk")) {
		
			try {
				// With an empty table there is no document to send, so the call returns early.
				if (table.getRowCount() == 0)
					return;
				// The service is looked up by name in the application's registry and receives the
				// selected document and this dialog as its parent through keyed parameters. Any
				// failure goes to the exception handler.
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry()
						.getService("NZK_SERVICE");
				java.util.HashMap<Object, Object> params = new java.util.HashMap<Object, Object>();
				params.put("NZK_DOKUMENT", table.getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
			
		} else if (actionCommand.equals("stampa")) {
			izvestaj = "stampa";
			showReport();
			
		} else {
			// Unmatched commands pass the table and its current selection to showDialog.
			data1 = table;
			data2 = table.getSelectedEntity();
			showDialog(actionCommand, false, data1, data2);
			
		}
	}
	
	/**
	 * Asks the user for a work unit with PzDialogRJ, using filter "T" for the _V parameters and
	 * "ET" otherwise. It returns false if none is picked (null). On success it puts the unit and
	 * komitent into the title and installs an empty Konsignacija model, so the table starts with
	 * its columns but no rows.
	 */
	public boolean shouldBeShown() {
		boolean result = false;
		if (parametar.equals("prijemnicaV") || parametar.equals("povratnicaV"))
			rj = PzDialogRJ.getRJ(this,
					new String[] { "T" });
		else
			rj = PzDialogRJ.getRJ(this, new String[] {
					"ET" });
		if (rj != null) {
			result = true;
			setTitle("PREGLED POVRATNICA SA KONSIGNACIJE  "+ rj.getId().getOznRj() + "(" + rj.getgTip() + ") " + rj.getNaziv()+"  KOMITENT: "
					+ rj.getKomitent().getNaziv());
			try {
				PzTableModelDokument model = new PzTableModelDokument(
						new Vector<PzEntity>(),Konsignacija.class);
				table.setModel(model);
				
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
		}
		return result;
	}
	
	/**
	 * Branches on izvestaj. "slika" previews the selected Konsignacija directly. "stampa" builds a
	 * data source from the table plus the firm and work-unit header entities, then picks the title
	 * and compiled report by document type. Any exception goes to PzMysqlExceptionHandler.
	 */
	public void showReport() {
		try {
			if (izvestaj.equalsIgnoreCase("slika")) {
				Konsignacija konsignacija = (Konsignacija) table
						.getSelectedEntity();
				PzReportManager.createAndShowReport(this, konsignacija);
				
			} else if (izvestaj.equalsIgnoreCase("stampa")) {
				Vector<PzEntity> data = new Vector<PzEntity>();
				// An error while adding the header entities is only printed, and the report is
				// still built with whatever was added.
				try {
					data.add(PzFirma.getFirma());
					((Vector) data).add(rj);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				PzTableDataSource ds = new PzTableDataSource(table, data);
				java.util.Map<String,Object>params = new java.util.HashMap<String,Object>();
				Vector<PzEntity> vector = table.getAllEntities();
				// Every query orders by k.datum, so the first row holds the earliest date and the
				// last row the latest. For example, rows dated on days 3, 5 and 9 give datumOd day
				// 3 and datumDo day 9.
				Date datumP = ((Konsignacija) vector.firstElement()).getDatum();
				Date datumK = ((Konsignacija) vector.lastElement()).getDatum();
				params.put("datumOd", datumP);
				params.put("datumDo", datumK);
				String title = null, fname = null;
				// The P and M variants of each type share a title but use different compiled
				// report files.
				if (tipDokumenta.equals("KONSIGNACIJA_PRIJEM_V")){
					title = "Pregled uradjenih prijemnica";
					fname = "rs/evvinor/reports/compiled/konsignacija.tudjaroba.prijem.VP.stampa.jasper";
				}else if(tipDokumenta.equals("KONSIGNACIJA_PRIJEM_M")){
					title = "Pregled uradjenih prijemnica";
					fname = "rs/evvinor/reports/compiled/konsignacija.tudjaroba.prijem.MP.stampa.jasper";
				}else if(tipDokumenta.equals("KONSIGNACIJA_POVRATNICA_V")){
					title = "Pregled uradjenih povratnica";
					fname = "rs/evvinor/reports/compiled/konsignacija.tudjaroba.povratnica.VP.stampa.jasper";
				}else if(tipDokumenta.equals("KONSIGNACIJA_POVRATNICA_M")){
					title = "Pregled uradjenih povratnica";
					fname = "rs/evvinor/reports/compiled/konsignacija.tudjaroba.povratnica.MP.stampa.jasper";	
				}
				params.put("title", title);
				PzReportManager.createAndShowReport(this, ds, fname, params,
						title);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	

	/**
	 * Sums over all rows in the table, not just the selected one. PDV per document is the amount
	 * with tax minus the amount without, so 120.00 and 100.00 add 20.00. With an empty table,
	 * every total is 0 and the count is 0.
	 */
	private void popuniPodatke() {
		List<PzEntity> podaci = table.getAllEntities();
		BigDecimal vredMagacina = new BigDecimal(0);
		int brojDok=0;
		BigDecimal pdv = new BigDecimal(0);
		BigDecimal iznosSaPDV = new BigDecimal(0);
		for (PzEntity akons : podaci) {
			Konsignacija kons = (Konsignacija) akons;
			vredMagacina = vredMagacina.add(kons.getIznosBezPoreza());
			iznosSaPDV = iznosSaPDV.add(kons.getIznosSaPorezom());
			pdv = pdv.add(kons.getIznosSaPorezom().subtract(kons.getIznosBezPoreza()));
			brojDok++;
		}
		// For _V types only two fields are written. ukupanIznosSaPDV gets the count and ukupanPDV
		// the net sum, matching the labels that postInit changed. For example, three documents
		// totalling 300.00 show 300.00 beside "Ukupan iznos" and 3 beside "Broj dokumenata".
		if(tipDokumenta.equals("KONSIGNACIJA_PRIJEM_V") || tipDokumenta.equals("KONSIGNACIJA_POVRATNICA_V")){
			ukupanIznosSaPDV.setVal(brojDok);
			ukupanPDV.setVal(vredMagacina);
		}else{
			ukupanIznos.setVal(vredMagacina);
			ukupanIznosSaPDV.setVal(iznosSaPDV);
			ukupanPDV.setVal(pdv);
			brojDokumenata.setVal(brojDok);
		}
		
	}

	public static Object getGUIBuilderInstance() {
		return new PzDialogPovratnicaMaloprodajaPregled(Boolean.FALSE);
	}

	
	public PzDialogKonsignacijeIzArhive(Boolean initGUI) {
	}

}

/*
 * Builds and runs a dialog that collects one komitent's documents into a table and turns them into
 * a printed interest (kamata) calculation. A komitent is chosen through shouldBeShown or passed to
 * a static showObracunKamateDialog entry point. fillInTheInfo then shows the komitent and creates
 * a fresh table over the shared data vector. Toolbar buttons add, edit and remove rows, and adding
 * a document also pulls matching payments from the database. showReport reads the table rows and
 * asks for a method. It builds an ObracunKamate, takes the next number from a database counter and
 * hands everything to a Jasper report.
 */
package rs.evvinor.analitike.gui.komitenti;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.DebugGraphics;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.analitike.gui.Settings;
import rs.evvinor.analitike.gui.komitenti.kartcaKomitenata.IzborKomitenta;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.DodajDokument;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.DodavanjeBezAnalitike;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.IzmenaDokumenta;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.ObracunKamate;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.ObracunKamateFakturaStavka;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.PzDialogKamatneStope;
import rs.evvinor.analitike.gui.komitenti.obracunKamate.adapters.ObracunKamateAdapter;
import rs.evvinor.analitike.tableModels.PzTableModelObracunKamate;
import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Brojac;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Kamatnastopa;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzCheckbox;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.util.PzDateUtility;

/**
 * Modal PzDialog whose working state is the komitent, the data vector and the table. All three are
 * set by fillInTheInfo, which must run before any document is added.
 */
public class PzDialogObracunKamate extends PzDialog  {
	
	private static final long serialVersionUID = 1L;
	private PzPanel pzPanel1;
	private JToolBar toolbar;
	private PzToolBarIcon icnUpitUNalog;
	private PzToolBarIcon icnStampaDatum;
	private PzToolBarIcon icnNadjiDokument;
	private JLabel jLabel5;
	private JLabel jLabel4;
	private PzCheckbox pzCheckbox1;
	private PzDateField pzDateField1;
	private PzPanel pzPanel3;
	private PzPanel pzPanel2;
	private JLabel lblDatumObracuna;
	private PzDateField dateDatumIzrade;
	private JLabel lblMesto;
	private JLabel lblKontakt;
	private JLabel lblSifra;
	private JLabel jLabel9;
	private JLabel lblNaziv;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private PzTable table;
	private PzPanel pnlKomitent;
	private PzToolBarIcon icnGarancije;
	private PzToolBarIcon icnUpitUPodatke;
	private PzToolBarIcon icnSlikaDokumenta;
	/**
	 * Komitent whose documents are being calculated. It is null until shouldBeShown or a static
	 * entry point sets it, and fillInTheInfo and the report read it without a null check.
	 */
	private Komitent komitent;
	private IzborKomitenta izborKomitenta;
	private String rtitle;
	private PzComponentGroup fieldGroup;
	
	/**
	 * Interest rates loaded from PzDialogKamatneStope. They are reloaded on each report run, so
	 * rate edits made through the F2 button take effect on the next run.
	 */
	private Vector<Kamatnastopa> kamatneStope;
	
	/**
	 * Vector handed to the table model in fillInTheInfo. dodajDokument reads it for its duplicate
	 * check, while showReport reads rows through the table instead.
	 */
	private List<PzDokument> data;
	
	/**
	 * Builds the components only. The dialog has no komitent and no table model until
	 * fillInTheInfo runs.
	 */
	public PzDialogObracunKamate (PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	public PzDialogObracunKamate(JFrame frame)  {
	super(frame);
	initGUI();
	}
		
	/**
	* Initializes the GUI.
	*/   
	private void initGUI() {      
		// Any exception while building the layout is only printed, so the dialog can open partly
		// built rather than failing.
		try {         
			setTitle("Obračun kamate"); 
		    	BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			this.setLocationByPlatform(true);
			{
				pzPanel1 = new PzPanel();
				pzPanel1.setPaintGradient(true);
				BorderLayout pzPanel1Layout = new BorderLayout();
				getContentPane().add(pzPanel1, BorderLayout.CENTER);
				pzPanel1.setLayout(new BorderLayout(0, 0));
				{
					toolbar = new JToolBar();
					pzPanel1.add(toolbar, BorderLayout.NORTH);
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbar.setLayout(toolbarLayout);
					toolbar.setAlignmentY(0.5F);
					toolbar.setOpaque(false);
					{
						icnSlikaDokumenta = new PzToolBarIcon();
						toolbar.add(icnSlikaDokumenta);
						icnSlikaDokumenta.setText("Kamatne|Stope (F2)");
						icnSlikaDokumenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/percent_new.png")));
						// actionPerformed picks a handler by comparing the event source with the
						// button fields, so this command string is not what routes the click.
						icnSlikaDokumenta.setActionCommand("kamatne");
						icnSlikaDokumenta.setToolTipText("Podešavanje kamatnih stopa");
						icnSlikaDokumenta.setPreferredSize(new java.awt.Dimension(91, 84));
						icnSlikaDokumenta.addActionListener(this);
						// Each button also gets a keyboard shortcut, which matches the key shown
						// in its label text.
						icnSlikaDokumenta.setShortcut("F2");
					}
					{
						icnNadjiDokument = new PzToolBarIcon();
						toolbar.add(icnNadjiDokument);
						icnNadjiDokument.setText("Dodaj(INS)");
						icnNadjiDokument.setActionCommand("dodaj");
						icnNadjiDokument.setPreferredSize(new java.awt.Dimension(91, 84));
						icnNadjiDokument.setToolTipText("Uključuje novi dokument u prpračun kamate");
						icnNadjiDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_add.png")));
						icnNadjiDokument.setSize(91, 84);
						icnNadjiDokument.addActionListener(this);
						icnNadjiDokument.setShortcut("INSERT");
					}
					{
						icnUpitUPodatke = new PzToolBarIcon();
						toolbar.add(icnUpitUPodatke);
						icnUpitUPodatke.setText("Izmena(F3)");
						icnUpitUPodatke.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_edit.png")));
						icnUpitUPodatke.setActionCommand("izmena");
						icnUpitUPodatke.setPreferredSize(new java.awt.Dimension(91, 84));
						icnUpitUPodatke.setToolTipText("Izmena stavki sa fakture");
						icnUpitUPodatke.setSize(91, 84);
						icnUpitUPodatke.addActionListener(this);
						icnUpitUPodatke.setShortcut("F3");
					}
					{
						icnUpitUNalog = new PzToolBarIcon();
						toolbar.add(icnUpitUNalog);
						icnUpitUNalog.setText("Dodavanje|bez analitike(F5)");
						icnUpitUNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/table_add.png")));
						icnUpitUNalog.setActionCommand("bezanalitike");
						icnUpitUNalog.setPreferredSize(new java.awt.Dimension(99, 84));
						icnUpitUNalog.setToolTipText("dodaje dokument za preračun kamate. Ovaj dokument se neće odraziti ninašta drugo");
						icnUpitUNalog.setSize(91, 84);
						icnUpitUNalog.addActionListener(this);
						icnUpitUNalog.setShortcut("F5");
					}
					{
						icnGarancije = new PzToolBarIcon();
						toolbar.add(icnGarancije);
						icnGarancije.setText("Briši (DEL)");
						icnGarancije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/row_delete.png")));
						icnGarancije.setActionCommand("brisi");
						icnGarancije.setPreferredSize(new java.awt.Dimension(91, 84));
						icnGarancije.setToolTipText("Isključuje dokument iz proračuna kamate");
						icnGarancije.setSize(91, 84);
						icnGarancije.addActionListener(this);
						icnGarancije.setShortcut("DELETE");
					}
					{
						icnStampaDatum = new PzToolBarIcon();
						toolbar.add(icnStampaDatum);
						icnStampaDatum.setText("Obrada(CTRL+W)");
						icnStampaDatum.setActionCommand("obrada");
						icnStampaDatum.setPreferredSize(new java.awt.Dimension(106, 84));
						icnStampaDatum.setToolTipText("Arhiva i štampanje dokumenta.");
						icnStampaDatum.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/analitike/resource/img/printer_preferences.png")));
						icnStampaDatum.addActionListener(this);
						icnStampaDatum.setShortcut("CTRL+W");
					}
				}
				{
					// Instantiate new content holder
					fieldGroup = new PzComponentGroup();
				}
				{
					pzPanel3 = new PzPanel();
					GridBagLayout pzPanel3Layout = new GridBagLayout();
					pzPanel1.add(pzPanel3, BorderLayout.CENTER);
					// Row 0 holds the fixed-height komitent and date area, and row 1 carries the
					// only weight, so the table row takes any extra height when the dialog is
					// resized.
					pzPanel3Layout.rowWeights = new double[] {0.0, 0.1};
					pzPanel3Layout.rowHeights = new int[] {99, 362};
					pzPanel3Layout.columnWeights = new double[] {0.1};
					pzPanel3Layout.columnWidths = new int[] {7};
					pzPanel3.setLayout(pzPanel3Layout);
					{
						pzPanel2 = new PzPanel();
						GridBagLayout pzPanel2Layout = new GridBagLayout();
						pzPanel3.add(pzPanel2, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
						pzPanel2.setMinimumSize(new java.awt.Dimension(368, 10));
						pzPanel2Layout.rowWeights = new double[] {0.0, 0.0, 0.0};
						pzPanel2Layout.rowHeights = new int[] {39, 30, 39};
						pzPanel2Layout.columnWeights = new double[] {0.1, 0.1, 0.0, 0.0, 0.0, 0.1};
						pzPanel2Layout.columnWidths = new int[] {7, 7, 277, 50, 186, 20};
						pzPanel2.setLayout(pzPanel2Layout);
						 
						// Column 4 stacks the date area: the calculation-date label in row 0, the
						// optional start date in row 1 and the calculation date (dateDatumIzrade)
						// in row 2.
						pzPanel2.add(getLblDatumObracuna(), new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
						pzPanel2.add(getDateDatumIzrade(), new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
						{
							pnlKomitent = new PzPanel();
							GridBagLayout jPanel1Layout1 = new GridBagLayout();
							// The komitent box spans columns 0 to 2 and all three rows, to the
							// left of the date column.
							pzPanel2.add(pnlKomitent, new GridBagConstraints(0, 0, 3, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
							pnlKomitent.setMinimumSize(new java.awt.Dimension(10, 10));
							pnlKomitent.setLayout(jPanel1Layout1);
							pnlKomitent.setBounds(12, 109, 314, 83);
							pnlKomitent.setBorder(BorderFactory.createTitledBorder("Komitent"));
							pnlKomitent.setBackground(new java.awt.Color(236, 233, 216));
							pnlKomitent.setOpaque(false);
							jPanel1Layout1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
							jPanel1Layout1.rowHeights = new int[] { -4, -7, 14, 11, 4, 7};
							jPanel1Layout1.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1, 0.0};
							jPanel1Layout1.columnWidths = new int[] {7, 49, 7, 7, 6};
							{
								jLabel1 = new JLabel();
								pnlKomitent.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								jLabel1.setText("Šifra");
							}
							{
								jLabel2 = new JLabel();
								pnlKomitent.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								jLabel2.setText("Naziv");
							}
							{
								jLabel3 = new JLabel();
								pnlKomitent.add(jLabel3, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								jLabel3.setText("Mesto");
							}
							{
								lblNaziv = new JLabel();
								pnlKomitent.add(lblNaziv, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								lblNaziv.setText("Naziv");
								lblNaziv.setHorizontalAlignment(SwingConstants.RIGHT);
								lblNaziv.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
							}
							{
								jLabel9 = new JLabel();
								pnlKomitent.add(jLabel9, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								jLabel9.setText("Kontakt");
							}
							{
								lblSifra = new JLabel();
								pnlKomitent.add(lblSifra, new GridBagConstraints(2, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								lblSifra.setText("lblsifra");
								lblSifra.setDebugGraphicsOptions(DebugGraphics.BUFFERED_OPTION);
								lblSifra.setHorizontalAlignment(SwingConstants.RIGHT);
								lblSifra.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
							}
							{
								lblKontakt = new JLabel();
								pnlKomitent.add(lblKontakt, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								lblKontakt.setText("lblKontakt");
								lblKontakt.setHorizontalTextPosition(SwingConstants.RIGHT);
								lblKontakt.setHorizontalAlignment(SwingConstants.RIGHT);
								lblKontakt.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
							}
							{
								lblMesto = new JLabel();
								pnlKomitent.add(lblMesto, new GridBagConstraints(2, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								lblMesto.setText("lblMesto");
								lblMesto.setHorizontalAlignment(SwingConstants.RIGHT);
								lblMesto.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,11));
							}
						}
						{
							pzDateField1 = new PzDateField();
							pzPanel2.add(pzDateField1, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
							pzDateField1.setName("pzDateField1");
							// Starts disabled and is enabled only while pzCheckbox1 is ticked.
							// showReport reads it as the start date only in that case, otherwise
							// it passes null.
							pzDateField1.setEnabled(false);
							pzDateField1.setSize(181, 14);
						}
						{
							pzCheckbox1 = new PzCheckbox();
							pzPanel2.add(pzCheckbox1, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
							// The checkbox shares actionPerformed with the toolbar, where its
							// branch just toggles whether pzDateField1 is enabled.
							pzCheckbox1.addActionListener(this);
							pzCheckbox1.setSelected(false);
							pzCheckbox1.setOpaque(false);
						}
						{
							jLabel4 = new JLabel();
							pzPanel2.add(jLabel4, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
							jLabel4.setName("jLabel4");
						}
						{
							jLabel5 = new JLabel();
							pzPanel2.add(jLabel5, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
							jLabel5.setName("jLabel5");
						}
					}
					{
						jScrollPane1 = new JScrollPane();
						pzPanel3.add(jScrollPane1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 7, 7, 7), 0, 0));
						jScrollPane1.setBounds(12, 204, 826, 429);
						jScrollPane1.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						{
							// Placeholder table with no data model. fillInTheInfo swaps in a new
							// table bound to the data vector.
							table = new PzTable();
							jScrollPane1.setViewportView(table);
						}
					}
				}
				
			}
			// Resources are injected by component name, which is why several components get
			// setName calls above. It runs after every component has been added.
			Application.getInstance(). getContext().getResourceMap( getClass() ).injectComponents(getContentPane());
			this.pack();
			// The fixed size set after pack overrides the packed size.
			this.setSize(779, 634);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public boolean shouldBeShown() {
		// Opens the komitent picker limited to TIP_KUPAC. A null result means nothing was chosen,
		// and false is returned without filling the dialog.
		this.izborKomitenta=IzborKomitenta.GetNewInstance(this, false, false,IzborKomitenta.TIP_KUPAC);
		komitent=izborKomitenta.GetKomitentIstance();
		if (komitent!=null) {
			fillInTheInfo();
			return true;
		}
		return false;
	}
	
	/**
	 * Requires komitent to be set. Each call replaces both the data vector and the table, so rows
	 * added before a second call are dropped from view.
	 */
	private void fillInTheInfo() {
		// The role text is fixed to Kupac, matching the TIP_KUPAC filter used in shouldBeShown.
		lblSifra.setText(komitent.getSfrKomitent()+"/"+new String("Kupac"));
		lblNaziv.setText(komitent.getNaziv());
		lblKontakt.setText(komitent.getKontakt()+"  "+komitent.getTelefoni());
		lblMesto.setText(komitent.getGrad());
		
		data = new Vector<PzDokument>();
		table = new PzTable();
		// The model is built over the same vector kept in the data field, which is why
		// dodajDokument can check for duplicates by scanning data.
		PzTableModelObracunKamate model=new  PzTableModelObracunKamate((Vector)data);
		table.setModel(model);
		// The new table has to be put into the scroll pane, because the one created in initGUI is
		// no longer referenced by the field.
		jScrollPane1.setViewportView(table);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource().equals(icnStampaDatum)) {
				onObradaPressed();
			}
			else if(e.getSource().equals(icnSlikaDokumenta)){
				onKamatnePressed();
			}
			else if(e.getSource().equals(icnUpitUPodatke)){
				onIzmenaPressed();
			}
			else if(e.getSource().equals(icnUpitUNalog)){
				onBezAnalitikePressed();
			}
			else if(e.getSource().equals(icnGarancije)){
				onBrisiPressed();
			}else if(e.getSource().equals(icnNadjiDokument)){
				onDodajPressed();
			}
			else if(e.getSource().equals(pzCheckbox1)) {
				if (pzCheckbox1.isSelected()) {
					pzDateField1.setEnabled(true);
				} else {
					pzDateField1.setEnabled(false);
				}
			} 
		}
		catch(Exception e1) {
			PzMysqlExceptionHandler.handle(this,e1);
		}
	}
	
	/**
	 * Works in a fixed order: collect rows, check that there are some, read the dates, ask for the
	 * method, build the calculation, take a document number, then fill the report. Returning
	 * before the numbering step leaves the counter untouched.
	 */
	private void showReport() {
		// Master data for the report. It is filled after the data source is created, with the
		// komitent first and the firm second.
		Vector<Object> data = new Vector<Object>();
		
		Vector<PzDokument> dok = new Vector<PzDokument>();
		// Rows come from the table model, so documents added through the bez analitike path are
		// included even though they skip the duplicate check.
		for (int i=0;i<table.getModel().getRowCount();i++)
			dok.add((PzDokument)table.getEntity(i));
		
		if (dok.size()==0) {
			JOptionPane.showMessageDialog(this, "Nema podataka za obradu.");
			return;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
		Date today=PzDateUtility.getCurrentDate();
		kamatneStope = PzDialogKamatneStope.getKamatneStope();
		Date datumObracuna = dateDatumIzrade.getVal();
		// Cancelling the method choice returns here, before any calculation or numbering.
		Integer metod = getMetod(this);
		if (metod == null)
			return;
		Date pocetniDatum = null;
		if (pzCheckbox1.isSelected())
			pocetniDatum = pzDateField1.getVal();
		ObracunKamate obracunKamate=null;
		try {
			// A constructor failure is shown to the user with its message, and the method returns
			// before a number is taken.
			obracunKamate = new ObracunKamate(dok, kamatneStope, (java.sql.Date) datumObracuna, (java.sql.Date) pocetniDatum, metod);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Greška", JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
			return;
		}
		obracunKamate.printInfo();
		
		
		EntityManager em = PzEntityManager.getEm();
		// The counter is committed inside dodeliBroj before the report is produced. A number taken
		// here stays used even if report creation then fails.
		Integer broj = dodeliBroj(em);
		em.close();
		
		PzDataSourceExtended ds=new PzDataSourceExtended(data, obracunKamate.getListaStavki());
		ds.setAdapter(new ObracunKamateAdapter());
		HashMap<String, Object> params=new HashMap<String, Object>();
		params.put("title", rtitle);
		params.put("datum_obracuna", formatter.format(datumObracuna));
		params.put("datum", formatter.format(today));
		// For example, a counter value of 17 is passed as the text 17 in the brojdokumenta
		// parameter.
		params.put("brojdokumenta", String.format("%d", broj));


		try {
			data.add(komitent);
			data.add(PzFirma.getFirma());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// The suggested output name ends in the komitent code, for example obracun_kamate_K100
			// for code K100. Report errors are only printed.
			PzReportManager.createAndShowReport(this, ds, "rs/evvinor/reports/compiled/obracun.kamate.jasper", params, "obracun_kamate_"+komitent.getSfrKomitent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the user's choice to a calculation constant: choice 1 gives METHOD_KONFORMNI, choice 2
	 * gives METHOD_PROST_RACUN, and a cancelled dialog gives null, which callers treat as abort.
	 */
	private Integer getMetod(PzDialog parent) {
		PzChoice choice1 = new PzChoice("Komformna metoda (do 25.12.2012.)", 1);
		PzChoice choice2 = new PzChoice("Prost kamatni račun (od 26.12.2012.)", 2);
		Integer choice = (Integer)PzDialogChoice.showPzDialogChoice(this, new PzChoice[] {choice1, choice2}, "Izaberi metod");
		if (choice == null)
			return null;
		else {
			Integer metod;
			if (choice.intValue() == 1)
				metod = ObracunKamateFakturaStavka.METHOD_KONFORMNI;
			else
				metod = ObracunKamateFakturaStavka.METHOD_PROST_RACUN;
			return metod;
		}
	}

	
	private void onObradaPressed() {
		showReport();
	}
	
	private void onBrisiPressed() {
		// Removes the selected row from the table only. No database record is touched here.
		table.removeSelectedEntity(true, false);
	}
	
	/**
	 * Inserts the document built by DodavanjeBezAnalitike directly. Unlike dodajDokument, it runs
	 * no duplicate check and no payment lookup.
	 */
	private void onBezAnalitikePressed() {
		Dokument bezAnalitike=DodavanjeBezAnalitike.getBezAnalitike(this);
		if (bezAnalitike!=null) {
			table.insert(bezAnalitike, false);
		}
	}
	
	private void onIzmenaPressed() {
		// Does nothing but repaint when no row is selected. IzmenaDokumenta edits the selected
		// object itself, and the repaint shows the changed values.
		PzDokument dok=(PzDokument)table.getSelectedEntity();
		if (dok!=null) {
			IzmenaDokumenta izmena=new IzmenaDokumenta(this, true, null, dok);
			izmena.setModal(true);
			izmena.setVisible(true);
		}
		table.repaint();
	}
	private void onKamatnePressed() {
		PzDialogKamatneStope stope = new PzDialogKamatneStope(this);
		stope.setModal(true);
		stope.setVisible(true);
	}
	
	private void onDodajPressed() {
		// The picker is given the current komitent. A null result, such as a cancelled pick, is
		// ignored by dodajDokument.
		PzDokument dokument=DodajDokument.getDokument(this,komitent);
		dodajDokument(dokument);
	}
	
	/**
	 * A document counts as already listed when both its oznDokumenta and its tip equal those of an
	 * entry in data. In that case an info message is shown and nothing is inserted.
	 */
	private void dodajDokument(PzDokument dok) {
		if (dok!=null) {
			for (PzDokument dokument:data) {
				if (dokument.getOznDokumenta().equals(dok.getOznDokumenta()) && dokument.getTip().equals(dok.getTip())) {
					JOptionPane.showMessageDialog(this, "Izabrani dokument je već ubačen u listu","Info",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (dokument.getOznDokumenta().equals(dok.getOznDokumenta()) && !dokument.getTip().equals("UPLATA_KUPCA") && dokument.getTip().equals("UPLATA_DOBAVLJACU")){
				}
			}

			// The document is inserted first, and then every payment found for its oznDokumenta is
			// inserted after it. Payments are not checked against existing rows.
			table.insert(dok, false);
			
			Vector<PzDokument> uplate = uplateZaDokument(dok);
			
			for (PzDokument upl : uplate) {
				table.insert(upl, false);
			}
		}
	}
	
	/**
	 * Entry point that skips the komitent picker and opens the dialog with an empty table for the
	 * given komitent.
	 */
	public static void showObracunKamateDialog(PzDialog parent, Komitent komitent) {
		PzDialogObracunKamate pzDialogObracunKamate = new  PzDialogObracunKamate(parent);
		pzDialogObracunKamate.komitent=komitent;
		pzDialogObracunKamate.fillInTheInfo();
		pzDialogObracunKamate.setModal(true);
		pzDialogObracunKamate.setVisible(true);
	}
	
	/**
	 * Entry point that preloads documents by id. For example, the ids 12 and 15 become the
	 * condition idDok in (12, 15). Only archived, non-storno documents are loaded, in date order.
	 */
	public static void showObracunKamateDialog(PzDialog parent, Komitent komitent, Vector<String> listaId) {
		PzDialogObracunKamate pzDialogObracunKamate = new  PzDialogObracunKamate(parent);
		pzDialogObracunKamate.komitent=komitent;
		pzDialogObracunKamate.fillInTheInfo();		
		
		Query q = null;
			
		EntityManager em = PzEntityManager.getEm();
		String tempLista = createSelectionListInt(listaId);
		// An empty id list yields an empty string, so the user gets a message and the dialog is
		// never shown. The entity manager is closed on this path too.
		if (tempLista==null || tempLista.length()==0) {
			JOptionPane.showMessageDialog(pzDialogObracunKamate, "Nema uslova za obračun kamate!", "Nema uslova!", JOptionPane.INFORMATION_MESSAGE);
			em.close();
			return;
		}
		String query = "Select a from Dokument a where a.arhiviran = 1 and a.storno = 0 and a.idDok in (%s) ORDER BY a.datum";
		query = String.format(query,tempLista);
		q = em.createQuery(query);
		Vector<PzDokument> result = (Vector<PzDokument>)q.getResultList();
		em.close();
		
		// Each loaded document goes through dodajDokument, so its payments are added and
		// duplicates are skipped just as with a manual add.
		for (int i=0; i<result.size();i++) {
			pzDialogObracunKamate.dodajDokument(result.get(i));
		}
			
		pzDialogObracunKamate.setModal(true);
		pzDialogObracunKamate.setLocationRelativeTo(parent);
		pzDialogObracunKamate.setVisible(true);
	}
	
	/**
	 * Finds payments linked to a document: archived, non-storno Dokument rows with the same
	 * oznDokumenta and komitent, ordered by date. Their tip must be one of the values in
	 * Settings.obracunKamateUplateKupac.
	 */
	private static Vector<PzDokument> uplateZaDokument(PzDokument dok) {
		Query q = null;
		ScrollableCursor cursor = new ScrollableCursor();
		
		EntityManager em = PzEntityManager.getEm();
		
		
		String query = "Select a from Dokument a where a.oznDokumenta=:ozn and a.komitent=:kom and a.arhiviran = 1 and a.storno = 0 and a.tip in (%s) ORDER BY a.datum";
		// The tip values are spliced into the query text as quoted literals, while oznDokumenta
		// and komitent are bound as named parameters.
		query = String.format(query,createSelectionList(Settings.obracunKamateUplateKupac));
		q = em.createQuery(query);
		q.setParameter("ozn", dok.getOznDokumenta());
		q.setParameter("kom", dok.getKomitent());
		Vector<PzDokument> result = (Vector<PzDokument>)q.getResultList();
		em.close();
		return result;
	}
	
	/**
	 * Joins values as quoted, comma-separated SQL literals. For example, A and B give 'A', 'B',
	 * 'A', 'B', with the trailing comma and space cut off at the end. The input must hold at least
	 * one element, because the last two characters are always removed.
	 */
	private String createSelectionList(String[] selectionList) {
		String list=new String();
		for (int i=0;i<selectionList.length;i++) {
			list=list+"'"+selectionList[i]+"', ";
		}
		list=list.substring(0, list.length()-2);
		return list;
	}
	
	/**
	 * Same joining as the array version, for a Vector. It also needs at least one element.
	 */
	private static String createSelectionList(Vector<String> selectionList) {
		String list=new String();
		for (int i=0;i<selectionList.size();i++) {
			list=list+"'"+selectionList.get(i)+"', ";
		}
		list=list.substring(0, list.length()-2);
		return list;
	}
	
	/**
	 * Joins ids without quotes, for numeric columns. For example, 3 and 7 give 3, 7. An empty
	 * vector skips the trim and returns an empty string, which the caller treats as no condition.
	 */
	private static String createSelectionListInt(Vector<String> selectionList) {
		String list=new String();
		
		if(selectionList.size()>0){
			for (int i=0;i<selectionList.size();i++) {
				list=list+selectionList.get(i)+", ";
			}
			list=list.substring(0, list.length()-2);
		}
		return list;
	}
	
	/**
	 * Takes the next number from the Brojac row keyed OBRACUN_KAMATE inside its own transaction.
	 * If the row is missing it starts from 0, so the first number issued is 1, and a stored 4
	 * yields 5. The caller owns the entity manager and closes it afterwards.
	 */
	private Integer dodeliBroj(EntityManager em) {
		em.getTransaction().begin();
		
		Brojac brojac;
			brojac = em.find(Brojac.class, "OBRACUN_KAMATE");
			if (brojac == null) {
				brojac = new Brojac();
				brojac.setTip("OBRACUN_KAMATE");
				brojac.setrBroj(0);
			}
			brojac.setrBroj(brojac.getrBroj()+1);
		
		

		// merge inserts the counter when it was created above and updates it otherwise. The new
		// value is committed before it is returned.
		em.merge(brojac);
		
		em.getTransaction().commit();

		return brojac.getrBroj();
	}
	
	public static Object getGUIBuilderInstance() {
		return new PzDialogKarticaKomitenata(Boolean.FALSE);
	}
	
	/**
	 * Calls super() without initGUI, so every component field stays null on an instance built this
	 * way.
	 */
	public PzDialogObracunKamate(Boolean initGUI) {
		super();
	}
	
	/**
	 * Lazily creates the calculation-date field once. Its name is the key used by resource
	 * injection in initGUI.
	 */
	private PzDateField getDateDatumIzrade() {
		if(dateDatumIzrade == null) {
			dateDatumIzrade = new PzDateField();
			dateDatumIzrade.setName("dateDatumIzrade");
		}
		return dateDatumIzrade;
	}
	
	/**
	 * Lazily creates the calculation-date label. Its text is set only through resource injection
	 * by the name lblDatumObracuna.
	 */
	private JLabel getLblDatumObracuna() {
		if(lblDatumObracuna == null) {
			lblDatumObracuna = new JLabel();
			lblDatumObracuna.setName("lblDatumObracuna");
		}
		return lblDatumObracuna;
	}
}
